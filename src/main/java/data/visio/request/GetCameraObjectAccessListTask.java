/*
 * Runs the camera access list request on a background thread and passes the result to an optional
 * listener on the UI thread. If the server reports an invalid session and Session holds both site
 * and user keys, the task logs in again and stores the new session key. It then repeats the
 * request once with a newly built request object.
 */
package data.visio.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.camera.CameraDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetCameraObjectAccessListTask extends AsyncTask<Void, Void, List<CameraDescriptor>> {
    /**
     * The listener is optional and callbacks are skipped while it is null. It must be set before
     * execute so the result callbacks can see it.
     */
    private OnGetCameraObjectAccessListResponseListener listener;

    public void setOnGetCameraObjectAccessListTaskResponseListener(OnGetCameraObjectAccessListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<CameraDescriptor> doInBackground(Void... voids) {
        GetCameraObjectAccessListRequest request = new GetCameraObjectAccessListRequest();
        request.execute();

        // Checked after the blocking request so a cancelled task returns null without trying to
        // log in again.
        if (isCancelled()) {
            return null;
        }

        // A relogin happens only for INVALID_SESSION with both keys present. Any other error skips
        // the retry and returns whatever the failed request holds.
        if (request.getError() != null && request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION && Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {
            // session invalid, trying to relogin
            RequestResponse resultLogin = LoginRequest.execute(new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), Session.getInstance().getPassword()));
            if (resultLogin.isSuccessful) {
                Session.getInstance().setSessionKey(resultLogin.getValue());

                if (isCancelled()) {
                    return null;
                }

                // A new request is needed because the old one captured the expired session key in
                // its URL at construction.
                request = new GetCameraObjectAccessListRequest();
                request.execute();
            }

        }
        // When the login fails, this is still the result of the first request.
        return request.getResults();
    }

    @Override
    protected void onPostExecute(List<CameraDescriptor> cameraDescriptors) {
        if (listener != null)
            listener.onResponse(cameraDescriptors);
    }

    @Override
    protected void onCancelled() {
        if (listener != null)
            listener.onCancelled();
    }

    public interface OnGetCameraObjectAccessListResponseListener {
        void onResponse(List<CameraDescriptor> cameraDescriptors);

        void onCancelled();
    }
}
