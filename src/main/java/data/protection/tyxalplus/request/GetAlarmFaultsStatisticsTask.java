/*
 * Loads the fault statistics for one device in the background and reports them through a listener.
 * doInBackground runs a WSGetAlarmFaultsStatisticsRequest, onPostExecute passes the descriptor on,
 * and onCancelled reports a cancelled run instead. Both callbacks run on the UI thread and return
 * the device key and access code.
 */
package data.protection.tyxalplus.request;

import android.os.AsyncTask;

import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;

public class GetAlarmFaultsStatisticsTask extends AsyncTask<Void, Void, XxdAlarmFaultsStatisticsDescriptor> {

    public interface OnGetAlarmFaultsStatisticsResponseListener {
        void onCancelled(String device_key, String access_code);

        void onResponse(String device_key, String access_code,
                        XxdAlarmFaultsStatisticsDescriptor statistics);
    }

    private final String device_key;


    private final String access_code;


    /**
     * This may be null, in which case results and cancellations are dropped.
     */
    private OnGetAlarmFaultsStatisticsResponseListener listener;

    public void setOnGetAlarmFaultsStatisticsResponseListener(
            OnGetAlarmFaultsStatisticsResponseListener listener) {
        this.listener = listener;
    }

    public GetAlarmFaultsStatisticsTask(String device_key, String access_code) {

        super();

        this.device_key = device_key;
        this.access_code = access_code;
    }

    @Override
    protected XxdAlarmFaultsStatisticsDescriptor doInBackground(Void... arg0) {

        WSGetAlarmFaultsStatisticsRequest request = new WSGetAlarmFaultsStatisticsRequest(device_key, access_code);
        // Blocks the worker thread until the request has completed.
        request.execute();

        // Stop when cancelled; the listener is told from onCancelled on the UI thread.
        if (isCancelled()) {
            return null;
        }
        return request.getResults();
    }

    @Override
    protected void onPostExecute(XxdAlarmFaultsStatisticsDescriptor result) {
        if (listener != null) {
            listener.onResponse(device_key, access_code, result);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute once cancel has been requested, so a non-null
     * listener hears from only one of its two callbacks.
     */
    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled(device_key, access_code);
        }
    }
}
