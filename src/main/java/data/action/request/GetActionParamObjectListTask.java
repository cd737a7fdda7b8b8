/*
 * Runs GetActionParamObjectListRequest off the main thread and hands the items to a listener on
 * the main thread. If the call fails with INVALID_SESSION and the Session holds site and user
 * keys, it logs in again with the stored credentials. On success it saves the new session key in
 * the shared Session and repeats the request once with a freshly built request.
 */
package data.action.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.state.ItemDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetActionParamObjectListTask extends AsyncTask<Void, Void, List<ItemDescriptor>> {

    final String listName;
    final String target_key;

    public interface OnGetActionParamObjectListResponseListener {
        void onResponse(List<ItemDescriptor> result);
        void onCancelled();
    }
    private OnGetActionParamObjectListResponseListener listener;

    public GetActionParamObjectListTask(String listName, String target_key) {
        super();
        this.listName = listName;
        this.target_key = target_key;
    }

    public void setOnGetActionParamObjectListTaskResponseListener(OnGetActionParamObjectListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<ItemDescriptor> doInBackground(Void... params) {
        GetActionParamObjectListRequest request = new GetActionParamObjectListRequest(this.listName, this.target_key);
        request.execute();

        // Runs on the background thread and does not stop the work. Because AsyncTask skips
        // onPostExecute for a cancelled task, this is the listener's only notice.
        if (isCancelled() && listener != null) {
            listener.onCancelled();
        }

        if(request.getError() != null &&
                request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION &&
                Session.getInstance().getSiteKey() != null &&
                Session.getInstance().getUserKey() != null) {

            // Try to login
            RequestResponse responseLogin = LoginRequest.execute(
                    new LoginRequest.LoginArgs(
                            Session.getInstance().getSiteKey(),
                            Session.getInstance().getUserKey(),
                            Session.getInstance().getPassword()
                    )
            );

            if (responseLogin.isSuccessful) {
                Session.getInstance().setSessionKey(responseLogin.getValue());

                if (isCancelled() && listener != null) {
                    listener.onCancelled();
                }

                // A new request is needed because the URL took the session key at construction.
                request = new GetActionParamObjectListRequest(this.listName, this.target_key);
                request.execute();
            }
        }

        // If login fails, the results of the first, failed request are returned.
        return request.getResults();
    }

    @Override
    protected void onPostExecute(List<ItemDescriptor> res) {
        // With no listener set by the time the task finishes, the result is dropped.
        if (listener != null) {
            listener.onResponse(res);
        }
    }
}
