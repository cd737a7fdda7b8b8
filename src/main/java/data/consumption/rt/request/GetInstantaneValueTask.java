/*
 * Fetches one instant value for a device off the UI thread. doInBackground runs a
 * WSGetDeviceInstantaneRequest with the device key and instant type. The result reaches the
 * listener through onPostExecute on the UI thread, or onCancelled reports the cancellation
 * instead.
 */
package data.consumption.rt.request;

import android.os.AsyncTask;

import model.consumption.rt.InstantTypeEnum;
import model.consumption.rt.InstantValueDescriptor;

public class GetInstantaneValueTask extends AsyncTask<Void, Void, InstantValueDescriptor> {
    public interface OnGetInstantValueResponseListener {
        void onResponse(String device_key, InstantTypeEnum instantTypeEnum, InstantValueDescriptor instantValueDescriptor);

        void onCancelled(String device_key, InstantTypeEnum instantTypeEnum);
    }

    private final String device_key;
    private final InstantTypeEnum type;
    /**
     * Optional and settable after construction; while null, neither callback is delivered.
     */
    private OnGetInstantValueResponseListener listener;

    public void setOnGetInstantValueResponseListener(OnGetInstantValueResponseListener listener) {
        this.listener = listener;
    }

    public GetInstantaneValueTask(String device_key, InstantTypeEnum type) {
        this.device_key = device_key;
        this.type       = type;
    }

    @Override
    protected InstantValueDescriptor doInBackground(Void... voids) {
        WSGetDeviceInstantaneRequest request = new WSGetDeviceInstantaneRequest(device_key, type);
        request.execute();

        // Read only after execute returns; the value is handed to onPostExecute as is.
        return request.getResults();
    }

    @Override
    protected void onCancelled(InstantValueDescriptor result) {
        // Runs on the UI thread. AsyncTask then skips onPostExecute, so onResponse never
        // follows.
        if (listener != null)
            listener.onCancelled(device_key, type);
    }

    @Override
    protected void onPostExecute(InstantValueDescriptor result) {
        // Both callbacks echo the device key and type, so one listener can serve several tasks.
        if (listener != null)
            listener.onResponse(device_key, type, result);
    }
}
