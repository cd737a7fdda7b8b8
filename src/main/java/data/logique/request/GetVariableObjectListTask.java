/*
 * Loads the variable list in the background and repeats the request once after a fresh login when
 * the server reports an invalid session. Results reach the listener's onResponse from
 * onPostExecute; a cancelled task ends in onCancelled instead. The login and the retry share
 * Session: the new session key is written there and read back by the rebuilt request.
 */
package data.logique.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.logique.VariableDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetVariableObjectListTask extends AsyncTask<Void, Void, List<VariableDescriptor>> {

    private OnGetVariableObjectListResponseListener listener;
    public void setOnGetVariableObjectListTaskResponseListener(OnGetVariableObjectListResponseListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected List<VariableDescriptor> doInBackground(Void... params) {
        GetVariableObjectListRequest getVariableObjectListRequest = new GetVariableObjectListRequest();

        getVariableObjectListRequest.execute();

        // Stop early when cancelled; the listener is told from onCancelled on the UI thread.
        if (isCancelled()) {
            return null;
        }

        // A re-login is attempted only for an INVALID_SESSION fault, and only if a site key and a
        // user key are stored. Every other error is returned as is through getResults.
        if (getVariableObjectListRequest.getError() != null &&
                getVariableObjectListRequest.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION) {

            if (Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {

                //
                // We can try to reconnect
                //
                RequestResponse loginResponse =
                        LoginRequest.execute(
                                new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(),
                                        Session.getInstance().getUserKey(),
                                        Session.getInstance().getPassword()));

                // If the login does not succeed, no retry happens, and the first request's results
                // are returned.
                if (loginResponse.isSuccessful) {

                    // The key is stored before the retry because GetVariableObjectListRequest
                    // takes the session key from Session in its constructor.
                    Session.getInstance().setSessionKey(loginResponse.getValue());

                    if (isCancelled()) {
                        return null;
                    }

                    // A new instance is required because the previous request's URL was built with
                    // the expired session key.
                    getVariableObjectListRequest = new GetVariableObjectListRequest();

                    getVariableObjectListRequest.execute();
                }

            }

        }

        // This holds the retry's results when the retry ran, otherwise the first request's. There
        // is never more than one retry.
        return getVariableObjectListRequest.getResults();
    }

    /**
     * AsyncTask runs this on the UI thread instead of onPostExecute after cancellation. The passed
     * list is whatever doInBackground returned and is ignored here.
     */
    @Override
    protected void onCancelled(List<VariableDescriptor> variableDescriptors) {
        if (listener != null)
            listener.onCancelled();
    }

    @Override
    protected void onPostExecute(List<VariableDescriptor> variableDescriptors) {
        if (listener != null)
            listener.onResponse(variableDescriptors);
    }

    public interface OnGetVariableObjectListResponseListener
    {
        void onResponse(List<VariableDescriptor> variableDescriptorList);

        void onCancelled();
    }
}
