/*
 * Pushes an edited HueGroupDescriptor to the server off the UI thread. The constructor stores the
 * device key and descriptor, doInBackground runs one UpdateHueGroupRequest, and onPostExecute
 * passes the device key to the optional listener. The Boolean reply is not read, so onResponse
 * means only that the task finished.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

import model.lighting.philipshue.HueGroupDescriptor;

public class UpdateHueGroupTask extends AsyncTask<Void, Void, Void> {

    private OnUpdateHueGroupResponseListener listener;
    public void setOnUpdateHueGroupTaskResponseListener(OnUpdateHueGroupResponseListener listener)
    {
        this.listener = listener;
    }

    private final String device_key;
    private final HueGroupDescriptor group;

    /**
     * Constructor with parameters
     * @param device_key
     */
    public UpdateHueGroupTask(String device_key, HueGroupDescriptor group)
    {
        this.device_key = device_key;
        this.group = group;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Both values are required: the request constructor dereferences the descriptor. When
        // either is null, nothing is sent, but onResponse still follows.
        if (device_key != null && group != null) {
            UpdateHueGroupRequest updateHueGroupRequest =
                    new UpdateHueGroupRequest(device_key, group);

            updateHueGroupRequest.execute();

            // Cancellation is checked after the update has been sent. onCancelled fires on the
            // worker thread, and AsyncTask then skips onPostExecute.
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

    public interface OnUpdateHueGroupResponseListener
    {
        void onResponse(String device_key);

        void onCancelled(String device_key);
    }
}
