/*
 * Sends a reset of one instant value for a device off the UI thread. doInBackground executes a
 * WSResetInstantDataValueRequest with the device key and instant type and returns nothing.
 * onPostExecute or onCancelled then reports the device key and type to the listener on the UI
 * thread.
 */
package data.consumption.rt.request;

import android.os.AsyncTask;

import model.consumption.rt.InstantTypeEnum;

public class ResetInstantValueTask extends AsyncTask<Void, Void, Void> {
    public interface OnResetInstantValueResponseListener {
        void onResponse(String device_key, InstantTypeEnum type);
        void onCancelled(String device_key, InstantTypeEnum type);
    }

    private final String  device_key;
    private final InstantTypeEnum type;

    private OnResetInstantValueResponseListener listener;

    public void setOnResetInstantValueResponseListener(OnResetInstantValueResponseListener listener) {
        this.listener = listener;
    }

    public ResetInstantValueTask(String device_key, InstantTypeEnum type) {
        this.device_key    = device_key;
        this.type          = type;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        WSResetInstantDataValueRequest request = new WSResetInstantDataValueRequest(device_key, type);
        request.execute();

        // No reply is read back, so onResponse carries no server data; it only signals that the
        // request call returned.
        return null;
    }

    @Override
    protected void onCancelled(Void result) {
        // Runs on the main thread; the reset request may already have been sent. Cancelling does
        // not undo the reset.
        if (listener != null)
            listener.onCancelled(device_key, type);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null)
            listener.onResponse(device_key, type);
    }
}
