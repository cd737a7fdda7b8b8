/*
 * Sends an ExecuteSceneRequest on a background thread and ignores its result. The task has no
 * listener, so callers get no notice of completion, failure or cancellation.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

public class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {

    private final String device_key;
    private final String scene_id;



    public ExecuteSceneTask(String device_key, String scene_id) {

        super();

        this.device_key = device_key;
        this.scene_id   = scene_id;

    } // Constructor



    protected Void doInBackground(Void... params) {

        new ExecuteSceneRequest(this.device_key, this.scene_id).execute();

        return null;

    } // doInBackground

} // class ExecuteSceneTask
