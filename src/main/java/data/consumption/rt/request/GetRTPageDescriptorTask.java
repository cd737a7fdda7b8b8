/*
 * Loads the page descriptor for one device off the UI thread. doInBackground executes a
 * WSGetRTPageDescriptorRequest for the device key and returns its results, which onPostExecute
 * passes to the listener on the UI thread. If the task is cancelled, onCancelled reports only the
 * device key.
 */
package data.consumption.rt.request;

import android.os.AsyncTask;

import model.consumption.rt.RtPageDescriptor;

public class GetRTPageDescriptorTask extends AsyncTask<Void, Void, RtPageDescriptor> {
    public interface OnGetRTPageDescriptorResponseListener {
        void onResponse(String device_key, RtPageDescriptor rtPageDescriptor);
        void onCancelled(String device_key);
    }

    private final String device_key;
    /**
     * Optional; while null, both the response and the cancellation are dropped.
     */
    private OnGetRTPageDescriptorResponseListener listener;

    public void setOnGetRTPageDescriptorResponseListener(OnGetRTPageDescriptorResponseListener listener) {
        this.listener = listener;
    }

    public GetRTPageDescriptorTask(String device_key) {
        this.device_key = device_key;
    }

    @Override
    protected RtPageDescriptor doInBackground(Void... voids) {
        WSGetRTPageDescriptorRequest request = new WSGetRTPageDescriptorRequest(device_key);
        request.execute();

        // Read after execute returns and passed unchanged to onPostExecute.
        return request.getResults();
    }

    @Override
    protected void onCancelled(RtPageDescriptor result) {
        // Runs on the UI thread after the request finishes. AsyncTask then skips
        // onPostExecute.
        if (listener != null)
            listener.onCancelled(device_key);
    }

    @Override
    protected void onPostExecute(RtPageDescriptor result) {
        if (listener != null)
            listener.onResponse(device_key, result);
    }
}
