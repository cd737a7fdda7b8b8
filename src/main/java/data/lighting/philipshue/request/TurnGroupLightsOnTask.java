/*
 * Runs TurnGroupLightsOnRequest in the background for a device key and group id, then calls the
 * optional listener with that device key. The request's parsed reply is never consulted, so
 * onResponse reports only that the task ran to its end.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

public class TurnGroupLightsOnTask extends AsyncTask<Void, Void, Void> {

    private OnTurnGroupLightsOnResponseListener listener;
    public void setOnTurnGroupLightsOnTaskResponseListener(OnTurnGroupLightsOnResponseListener listener)
    {
        this.listener = listener;
    }

    private final String device_key;
    private final String group_id;

    /**
     * Constructor with parameters
     * @param device_key
     */
    public TurnGroupLightsOnTask(String device_key, String group_id)
    {
        this.device_key = device_key;
        this.group_id = group_id;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If the device key or group id is null, no request is sent, but onResponse is still
        // delivered afterwards.
        if (device_key != null && group_id != null) {
            TurnGroupLightsOnRequest turnGroupLightsOnRequest = new TurnGroupLightsOnRequest(device_key, group_id);

            turnGroupLightsOnRequest.execute();

            // The request has already been sent by the time cancellation is checked. onCancelled
            // is invoked on the worker thread, and AsyncTask does not call onPostExecute for a
            // cancelled task.
            if (isCancelled() && listener != null) {
                listener.onCancelled(device_key);
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (listener != null)
            listener.onResponse(device_key);
    }

    public interface OnTurnGroupLightsOnResponseListener
    {
        void onResponse(String device_key);

        void onCancelled(String device_key);
    }
}
