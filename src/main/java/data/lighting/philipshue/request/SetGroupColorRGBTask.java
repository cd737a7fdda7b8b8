/*
 * Sends a group color change in the background. The constructor captures the device key, group id
 * and color string, doInBackground runs one SetGroupColorRGBRequest, and onPostExecute passes the
 * device key to the optional listener. The request's Boolean result is not examined, so onResponse
 * means the task completed, not that the color changed.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

public class SetGroupColorRGBTask extends AsyncTask<Void, Void, Void> {

    private OnSetGroupColorRGBResponseListener listener;
    public void setOnSetGroupColorRGBTaskResponseListener(OnSetGroupColorRGBResponseListener listener)
    {
        this.listener = listener;
    }

    private final String device_key;
    private final String group_id;
    private final String color;

    /**
     * Constructor with parameters
     * @param device_key
     */
    public SetGroupColorRGBTask(String device_key, String group_id, String color)
    {
        this.device_key = device_key;
        this.group_id = group_id;
        this.color = color;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // All three values must be non-null. If any is null, nothing is sent, but onResponse still
        // arrives through onPostExecute.
        if (device_key != null && group_id != null && color != null) {
            SetGroupColorRGBRequest setGroupColorRGBRequest =
                    new SetGroupColorRGBRequest(device_key, group_id, color);

            setGroupColorRGBRequest.execute();

            // Cancellation is checked only after the request has gone out. Here onCancelled fires
            // on the worker thread, and AsyncTask then skips onPostExecute, so the listener gets
            // at most one callback.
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

    public interface OnSetGroupColorRGBResponseListener
    {
        void onResponse(String device_key);

        void onCancelled(String device_key);
    }
}
