/*
 * Deletes a scene in the background and tells an optional listener when the task ends. The result
 * of DeleteHueSceneRequest is not returned, so onResponse says nothing about whether the deletion
 * worked. The listener field is read on both threads, so it should be set before the task is
 * executed.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

public class DeleteHueSceneTask extends AsyncTask<Void, Void, Void> {

    private final String                              device_key;
    private final String                              scene_id;
    private       OnDeleteHueSceneResponseListener    listener;



    public void setOnDeleteHueSceneTaskResponseListener(OnDeleteHueSceneResponseListener listener) {

        this.listener = listener;

    } // setOnDeleteHueSceneTaskResponseListener(...)



    public DeleteHueSceneTask(String device_key, String scene_id) {

        super();

        this.device_key = device_key;
        this.scene_id = scene_id;

    } // Constructor



    /**
     * Null keys skip the request, yet onResponse is still reported afterwards. Cancellation is
     * checked only after the blocking call, and onCancelled is called here on the worker thread.
     * AsyncTask then omits onPostExecute.
     */
    protected Void doInBackground(Void... params) {

        if(device_key != null && scene_id != null) {

            new DeleteHueSceneRequest(device_key, scene_id).execute();

            if(isCancelled() && listener != null)
                listener.onCancelled(device_key);

        }

        return null;

    } // doInBackground



    @Override
    protected void onPostExecute(Void voiD) {

        if(listener != null)
            listener.onResponse(this.device_key);

    } // onPostExecute



//////////////////
    // LISTENERS
//////////////////

    public interface OnDeleteHueSceneResponseListener {

        public void onResponse (String device_key);
        public void onCancelled(String device_key);

    } // interface OnDeleteHueSceneResponseListener

} // class DeleteHueSceneTask
