/*
 * Runs CreateHueGroupRequest on a background thread and reports to an optional listener, keyed by
 * the device. The listener is read inside doInBackground and onPostExecute, so it should be set
 * before the task is executed. The server's boolean answer is not passed on; onResponse only
 * signals that the task has finished.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

import model.lighting.philipshue.HueGroupDescriptor;

public class CreateHueGroupTask extends AsyncTask<Void, Void, Void> {

    private final String                              device_key;
    private final HueGroupDescriptor                  group;
    private       OnCreateHueGroupResponseListener    listener;



    public void setOnCreateHueGroupTaskResponseListener(OnCreateHueGroupResponseListener listener) {

        this.listener = listener;

    } // setOnCreateHueGroupTaskResponseListener(...)



    public CreateHueGroupTask(String device_key, HueGroupDescriptor group) {

        super();

        this.device_key = device_key;
        this.group      = group;

    } // Constructor



    /**
     * When either field is null, no request is sent, yet onPostExecute still calls onResponse. A
     * cancellation is checked only after the blocking request returns, and onCancelled is then
     * called from this background thread. AsyncTask skips onPostExecute for a cancelled task.
     */
    protected Void doInBackground(Void... params) {

        if(device_key != null && group != null) {

            new CreateHueGroupRequest(device_key, group).execute();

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

    public interface OnCreateHueGroupResponseListener {

        public void onResponse (String device_key);
        public void onCancelled(String device_key);

    } // interface OnCreateHueGroupResponseListener

} // class CreateHueGroupTask
