/*
 * Fetches the task descriptors of one scenario off the main thread and reports them to a listener
 * when the task completes or is cancelled. doInBackground runs a GetTaskObjectListRequest. When
 * the server answers with an invalid-session error and the shared Session holds site and user
 * keys, it logs in again, stores the new session key in Session and retries the request once. The
 * listener is read only when a callback fires, so it must be set before the task finishes.
 */
package data.scenario.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.scenario.ScenarioTaskDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

/**
 * Task handling request to get the task object list task from a scenario
 */
public class GetTaskObjectListTask extends
        AsyncTask<Void, Void, List<ScenarioTaskDescriptor>> {

    /**
     * Both callbacks receive the scenario key the task was built with, so one listener can serve
     * several tasks.
     */
    public interface OnGetTaskObjectListResponseListener {
        void onResponse(String scenarioKey,
                        List<ScenarioTaskDescriptor> taskObjectList);

        void onCancelled(String scenarioKey);
    }

    private OnGetTaskObjectListResponseListener listener;

    public void setOnGetTaskObjectListTaskResponseListener(
            OnGetTaskObjectListResponseListener listener) {
        this.listener = listener;
    }

  private String scenario_key;

    public GetTaskObjectListTask(String scenario_key) {

        this.scenario_key = scenario_key;
    }


    @Override
    protected List<ScenarioTaskDescriptor> doInBackground(Void... voids) {

        GetTaskObjectListRequest _request = new GetTaskObjectListRequest(scenario_key);
        _request.execute();
        // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so this value is never delivered.
        if (this.isCancelled()) {
            return null;
        }

        if (_request.getError() != null) {
            if (_request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION) {
                if (Session.getInstance().getSiteKey() != null &&
                        Session.getInstance().getUserKey() != null) {
                    RequestResponse _response = LoginRequest.execute(new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(),
                            Session.getInstance().getUserKey(), Session.getInstance()
                            .getPassword()));
                    if (_response.isSuccessful) {
                        Session.getInstance().setSessionKey(_response.getValue());

                        // Checked again because cancellation may have arrived during the login
                        // call.
                        if (this.isCancelled()) {
                            return null;
                        }
                        _request = new GetTaskObjectListRequest(scenario_key);
                        _request.execute();
                    }
                }
            }
        }

        // Returns the last request's results even when it reported an error or the re-login did
        // not succeed; onPostExecute passes them on as they are.
        return (List) _request.getResults();

    }

    @Override
    protected void onPostExecute(List<ScenarioTaskDescriptor> result) {
        if (listener != null) {
            listener.onResponse(scenario_key, result);
        }
    }

    @Override
    protected void onCancelled(List<ScenarioTaskDescriptor> result) {
        if (listener != null) {
            listener.onCancelled(scenario_key);
        }
    }

}
