/*
 * Fetches the visiophone list in the background and reports it to an optional listener. On an
 * INVALID_SESSION error, with site and user keys in Session, the task logs in again and saves the
 * new session key. It then reissues the request once, because the request's URL embeds the key.
 */
package data.visio.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.camera.Visiophone;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetObjectListTask extends AsyncTask<Void, Void, List<Visiophone>> {
    private OnGetObjectListResponseListener listener;

    public void setOnGetObjectListTaskResponseListener(OnGetObjectListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Visiophone> doInBackground(Void... voids) {
        GetObjectListRequest request = new GetObjectListRequest();
        request.execute();

        // A cancellation here returns null before any relogin, and AsyncTask then calls
        // onCancelled instead of onPostExecute.
        if (isCancelled()) {
            return null;
        }

        // Any other error, or a missing site or user key, skips the retry and returns whatever the
        // failed request holds.
        if (request.getError() != null && request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION && Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {
            // session invalid, trying to relogin
            RequestResponse resultLogin = LoginRequest.execute(new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), Session.getInstance().getPassword()));
            if (resultLogin.isSuccessful) {
                Session.getInstance().setSessionKey(resultLogin.getValue());

                // Checked again after the login round trip, so a cancel that arrives during it
                // avoids a second request.
                if (isCancelled()) {
                    return null;
                }

                request = new GetObjectListRequest();
                request.execute();
            }
        }
        return request.getResults();
    }

    /**
     * This overload receives the value from doInBackground, but the listener is told only that the
     * task was cancelled.
     */
    @Override
    protected void onCancelled(List<Visiophone> visiophones) {
        if (listener != null)
            listener.onCancelled();
    }

    @Override
    protected void onPostExecute(List<Visiophone> visiophones) {
        if (listener != null)
            listener.onResponse(visiophones);
    }

    public interface OnGetObjectListResponseListener {
        void onResponse(List<Visiophone> visiophones);

        void onCancelled();
    }
}
