/*
 * Fetches the automate list on a background thread and retries once after re-logging in if the
 * session has expired. The result goes to the listener's onResponse through onPostExecute. If the
 * task is cancelled, AsyncTask routes to onCancelled instead. Session is shared state: the login
 * writes a new session key into it, and the rebuilt request reads that key back.
 */
package data.logique.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.logique.AutomateDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetAutomateObjectListTask extends AsyncTask<Void, Void, List<AutomateDescriptor>> {

    private OnGetAutomateObjectListResponseListener listener;
    public void setOnGetAutomateObjectListTaskResponseListener(OnGetAutomateObjectListResponseListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected List<AutomateDescriptor> doInBackground(Void... params) {
        GetAutomateObjectListRequest getAutomateObjectListRequest = new GetAutomateObjectListRequest();

        getAutomateObjectListRequest.execute();

        // Stop once cancelled; the listener is told on the main thread in onCancelled().
        if (isCancelled()) {
            return null;
        }

        // Only an INVALID_SESSION fault leads to a re-login, and only when both a site key and a
        // user key are stored. Any other error falls through to getResults unchanged.
        if (getAutomateObjectListRequest.getError() != null &&
                getAutomateObjectListRequest.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION) {

            if (Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {

                //
                // We can try to reconnect
                //
                RequestResponse loginResponse =
                        LoginRequest.execute(
                                new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(),
                                        Session.getInstance().getUserKey(),
                                        Session.getInstance().getPassword()));

                // If the login fails, the first request is kept and its results are returned.
                if (loginResponse.isSuccessful) {

                    // The new key must be stored before the retry, because
                    // GetAutomateObjectListRequest reads the session key when it is constructed.
                    Session.getInstance().setSessionKey(loginResponse.getValue());

                    if (isCancelled()) {
                        return null;
                    }

                    // A fresh request is built rather than re-executing the old one, since the old
                    // one's URL still holds the expired session key.
                    getAutomateObjectListRequest = new GetAutomateObjectListRequest();

                    getAutomateObjectListRequest.execute();
                }

            }

        }

        // This returns the retry's results if one ran, otherwise the first request's. At most one
        // retry is made.
        return getAutomateObjectListRequest.getResults();
    }

    @Override
    protected void onPostExecute(List<AutomateDescriptor> automateDescriptors) {
        if (listener != null)
            listener.onResponse(automateDescriptors);
    }

    /**
     * AsyncTask calls this on the UI thread in place of onPostExecute once cancel() has taken
     * effect, which is why doInBackground returns null without calling the listener.
     */
    @Override
    protected void onCancelled() {
        if (listener != null)
            listener.onCancelled();
    }

    public interface OnGetAutomateObjectListResponseListener
    {
        void onResponse(List<AutomateDescriptor> automateDescriptorList);

        void onCancelled();
    }
}
