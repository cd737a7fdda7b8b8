/*
 * Creates a scene in the background and, on the main thread, gives the listener the device key and
 * the scene id the server returned. The listener is read on both threads, so it should be set
 * before execute. If device_key or scene is null, no request is made and onResponse receives a
 * null id.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

import model.lighting.philipshue.HueSceneDescriptor;

public class CreateHueSceneTask extends AsyncTask<Void, Void, String> {

    private final String                              device_key;
    private final HueSceneDescriptor                  scene;
    private       OnCreateHueSceneResponseListener    listener;



    public void setOnCreateHueSceneTaskResponseListener(OnCreateHueSceneResponseListener listener) {

        this.listener = listener;

    } // setOnCreateHueSceneTaskResponseListener(...)



    public CreateHueSceneTask(String device_key, HueSceneDescriptor scene) {

        super();

        this.device_key = device_key;
        this.scene      = scene;

    } // Constructor



    protected String doInBackground(Void... params) {

        // Starts as null, so the skipped-request case returns null to onPostExecute.
        String sceneID = null;

        if(device_key != null && scene != null) {

            CreateHueSceneRequest request = new CreateHueSceneRequest(device_key, scene);

            request.execute();

            // This is checked only after the blocking call returns, and onCancelled runs here on
            // the worker thread. For a cancelled task AsyncTask does not run onPostExecute, so
            // onResponse does not follow.
            if(isCancelled() && listener != null)
                listener.onCancelled(device_key);

            // Read even after cancellation; in that case AsyncTask does not deliver the value to
            // onPostExecute.
            sceneID = request.getResults();

        }

        return sceneID;

    } // doInBackground



    @Override
    protected void onPostExecute(String sceneID) {

        if(listener != null)
            listener.onResponse(this.device_key, sceneID);

    } // onPostExecute



//////////////////
    // LISTENERS
//////////////////

    public interface OnCreateHueSceneResponseListener {

        public void onResponse(String device_key, String scene_id);
        public void onCancelled(String device_key);

    } // interface OnCreateHueSceneResponseListener

} // class CreateHueSceneTask
