/*
 * Sends an edited HueSceneDescriptor to the server on a background thread. The constructor stores
 * the device key and scene, doInBackground executes one UpdateHueSceneRequest, and onPostExecute
 * calls the optional listener with the device key. Because the reply is not inspected, onResponse
 * reports completion, not success.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

import model.lighting.philipshue.HueSceneDescriptor;

public class UpdateHueSceneTask extends AsyncTask<Void, Void, Void> {

    private OnUpdateHueSceneResponseListener listener;
    public void setOnUpdateHueSceneTaskResponseListener(OnUpdateHueSceneResponseListener listener)
    {
        this.listener = listener;
    }

    private final String device_key;
    private final HueSceneDescriptor scene;

    /**
     * Constructor with parameters
     * @param device_key
     */
    public UpdateHueSceneTask(String device_key, HueSceneDescriptor scene)
    {
        this.device_key = device_key;
        this.scene = scene;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null device key or scene skips the request, since the request would dereference the
        // scene. onPostExecute still reports onResponse.
        if (device_key != null && scene != null) {
            UpdateHueSceneRequest updateHueSceneRequest =
                    new UpdateHueSceneRequest(device_key, scene);

            updateHueSceneRequest.execute();

            // By this point the update has already been sent. onCancelled runs on the worker
            // thread, and AsyncTask then does not call onPostExecute.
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

    public interface OnUpdateHueSceneResponseListener
    {
        void onResponse(String device_key);

        void onCancelled(String device_key);
    }
}
