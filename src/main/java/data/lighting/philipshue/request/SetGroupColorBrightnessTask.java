/*
 * Changes the brightness of a Hue group off the UI thread. The constructor captures the device
 * key, group id and brightness, doInBackground builds and executes one
 * SetGroupColorBrightnessRequest, and onPostExecute hands the device key to the optional listener.
 * The request's own result is never read, so onResponse signals that the task finished, not that
 * the change succeeded.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

public class SetGroupColorBrightnessTask extends AsyncTask<Void, Void, Void> {

    private OnSetGroupColorBrightnessResponseListener listener;
    public void setOnSetGroupColorBrightnessTaskResponseListener(OnSetGroupColorBrightnessResponseListener listener)
    {
        this.listener = listener;
    }

    private final String device_key;
    private final String group_id;
    private final int brightness;

    /**
     * Constructor with parameters
     * @param device_key
     */
    public SetGroupColorBrightnessTask(String device_key, String group_id, int brightness)
    {
        this.device_key = device_key;
        this.group_id = group_id;
        this.brightness = brightness;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If the key or group is null, no request is sent, yet onPostExecute still calls
        // onResponse with that key.
        if (device_key != null && group_id != null) {
            SetGroupColorBrightnessRequest setGroupColorBrightnessRequest =
                    new SetGroupColorBrightnessRequest(device_key, group_id, brightness);

            setGroupColorBrightnessRequest.execute();

            // This onCancelled call runs on the worker thread. AsyncTask then skips onPostExecute,
            // so a cancelled task does not also report onResponse.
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

    public interface OnSetGroupColorBrightnessResponseListener
    {
        void onResponse(String device_key);

        void onCancelled(String device_key);
    }
}
