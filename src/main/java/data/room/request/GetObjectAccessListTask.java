/*
 * Fetches the room access list for a user off the main thread and hands it to a listener in
 * onPostExecute. If the first request fails with INVALID_SESSION and Session holds both a site key
 * and a user key, it logs in again. It then stores the new session key in Session and builds and
 * runs the request one more time. Any other error, or a failed re-login, still returns whatever
 * results the first request holds.
 */
package data.room.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.room.RoomDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetObjectAccessListTask extends AsyncTask<Void, Void, List<RoomDescriptor>>
{
    public interface OnGetObjectAccessListResponseListener
    {
        void onResponse(List<RoomDescriptor> response);
        void onCancelled();
    }

    private OnGetObjectAccessListResponseListener listener;
    public void setOnGetObjectAccessListTaskResponseListener ( OnGetObjectAccessListResponseListener listener )
    {
        this.listener = listener;
    }

    /**
     * Fixed for the life of the task and used for both the first request and the retry.
     */
    final String user_key;

    public GetObjectAccessListTask(String user_key) { this.user_key = user_key; }

    @Override
    protected List<RoomDescriptor> doInBackground(Void... voids)
    {
        GetObjectAccessListRequest getObjectAccessList = new GetObjectAccessListRequest(user_key);
        getObjectAccessList.execute();

        // Cancellation only notifies the listener, and that call runs on the background thread.
        // The method carries on, and AsyncTask then calls onCancelled rather than onPostExecute.
        if (isCancelled())
        {
            if(listener != null)
                listener.onCancelled();
        }

        if (null != getObjectAccessList.getError())
        {
            if (getObjectAccessList.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION)
                if (data.Session.getInstance().getSiteKey() != null &&
                        data.Session.getInstance().getUserKey() != null)
                {
                    // Re-login uses the credentials held in Session. It retries only once, so a
                    // second INVALID_SESSION is returned as is.
                    RequestResponse<String> loginResponse = LoginRequest.execute(new LoginRequest.LoginArgs(data.Session.getInstance().getSiteKey(), data.Session.getInstance().getUserKey(), data.Session.getInstance().getPassword()));
                    if (loginResponse.isSuccessful)
                    {
                        data.Session.getInstance().setSessionKey(loginResponse.getValue());

                        if (isCancelled())
                        {
                            if(listener != null)
                                listener.onCancelled();
                        }

                        // A new request is needed because the URL captured the old session key
                        // when it was built.
                        getObjectAccessList = new GetObjectAccessListRequest(user_key);
                        getObjectAccessList.execute();
                    }
                }
        }

        // The cast is needed because getResults is typed as ArrayList<RoomDescriptor>.
        return (List<RoomDescriptor>)getObjectAccessList.getResults();
    }

    @Override
    protected void onPostExecute(List<RoomDescriptor> roomDescriptors) {
        if(listener != null)
            listener.onResponse(roomDescriptors);
    }
}
