/*
 * Fetches a user's project list on an AsyncTask worker thread and delivers it to a listener. When
 * the server reports an invalid session, it logs in again and retries once. The request, the login
 * and the retry all run inside doInBackground, and onPostExecute then passes the final results to
 * the listener on the main thread. Session is shared state here: a successful login writes the new
 * session key into it for every later request.
 */
package data.project.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.project.ProjectDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetGotoProjectListTask extends AsyncTask<Void, Void, List<ProjectDescriptor>> {

    /* --------------------------------------------------------------------- */
    /* OnGetGotoProjectListResponseListener : Interface                      */
    /* --------------------------------------------------------------------- */

    public interface OnGetGotoProjectListResponseListener {

        /**
         * Called on the main thread from onPostExecute, which AsyncTask skips for a cancelled
         * task.
         */
        void onResponse(List<ProjectDescriptor> projectDescriptors);
        /**
         * Called on the worker thread from doInBackground, and the method keeps running
         * afterwards.
         */
        void onCancelled();
    }

    /* --------------------------------------------------------------------- */
    /* Variables membres                                                     */
    /* --------------------------------------------------------------------- */

    private OnGetGotoProjectListResponseListener       listener;

    private String user_key;

    /* --------------------------------------------------------------------- */
    /* Constructeur                                                          */
    /* --------------------------------------------------------------------- */

    public void setOnGetGotoProjectListTaskResponseListener(OnGetGotoProjectListResponseListener listener) {
        this.listener = listener;
    }

    public GetGotoProjectListTask(String user_key) {
        super();
        this.user_key = user_key;
    }

    /* --------------------------------------------------------------------- */
    /* doInBackground                                                        */
    /* --------------------------------------------------------------------- */

    @Override
    protected List<ProjectDescriptor> doInBackground(Void... params)
    {
        GetGotoProjectListRequest request = new GetGotoProjectListRequest(user_key);
        request.execute();

        // This check does not stop the work. The session retry below can still run, and AsyncTask
        // then skips onPostExecute for the cancelled task.
        if (this.isCancelled()) {
            if (listener != null) listener.onCancelled();
        }

        // Session expired: log in again and retry once
        if (request.getError() != null && request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION && Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {

            // Logs in with the site key, user key and password held in Session. The guard above
            // checks only the first two for null.
            RequestResponse<String> response = LoginRequest.execute(new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), Session.getInstance().getPassword()));

            if (response.isSuccessful) {

                // Stored before the retry because GetGotoProjectListRequest reads the session key
                // from Session when it builds its URL.
                Session.getInstance().setSessionKey(response.getValue());

                if (this.isCancelled()) {
                    if (listener != null) listener.onCancelled();
                }

                // A new request object is needed because the first one has the rejected session
                // key fixed in its URL.
                request = new GetGotoProjectListRequest(user_key);
                request.execute();
            }
        }

        // Returns the retried request's results when the login succeeded, and otherwise those of
        // the first request. At most one retry is made.
        return request.getResults();
    }

    /* --------------------------------------------------------------------- */
    /* onPostExecute                                                         */
    /* --------------------------------------------------------------------- */

    @Override
    protected void onPostExecute(List<ProjectDescriptor> result) {
        if (listener != null) listener.onResponse(result);
    }
}
