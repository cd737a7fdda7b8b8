/*
 * Fetches, off the main thread, the actions for a target type and key through
 * GetActionsObjectListRequest and passes them to the listener on the main thread. An
 * INVALID_SESSION error, when the Session has site and user keys, triggers one login with the
 * stored password. On success the new session key goes into the shared Session and a fresh request
 * is sent once.
 */
package data.action.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.action.ActionDescriptor;
import model.action.ActionTargetTypeEnum;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetActionsObjectListTask extends AsyncTask<Void, Void, List<ActionDescriptor>> {

    final ActionTargetTypeEnum target_type;
    final String target_key;

    public interface OnGetActionsObjectListResponseListener  {
        void onResponse(List<ActionDescriptor> result);
        void onCancelled();
    }
    private OnGetActionsObjectListResponseListener listener;

    public GetActionsObjectListTask(ActionTargetTypeEnum target_type, String target_key) {
        super();
        this.target_type = target_type;
        this.target_key = target_key;
    }

    public void setOnGetActionsObjectListTaskResponseListener(OnGetActionsObjectListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<ActionDescriptor> doInBackground(Void... params) {
        GetActionsObjectListRequest request = new GetActionsObjectListRequest(this.target_type, this.target_key);
        request.execute();

        // Runs on the background thread without stopping the work. AsyncTask skips onPostExecute
        // for a cancelled task, so this is the listener's only notice.
        if (isCancelled() && listener != null) {
            listener.onCancelled();
        }

        // Only INVALID_SESSION leads to a retry; any other error returns the first results as they
        // are.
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

                // Rebuilt so the URL carries the new session key.
                request = new GetActionsObjectListRequest(this.target_type, target_key);
                request.execute();
            }
        }

        // After a failed login this returns the first request's results.
        return request.getResults();
    }

    @Override
    protected void onPostExecute(List<ActionDescriptor> res) {
        if (listener != null) {
            listener.onResponse(res);
        }
    }
}
