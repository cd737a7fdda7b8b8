/*
 * Deletes a group in the background and notifies an optional listener, using the device key alone.
 * The boolean answer from DeleteHueGroupRequest is discarded, so onResponse means only that the
 * task finished, not that the deletion succeeded. The listener is read on both threads and should
 * be set before execute.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

public class DeleteHueGroupTask extends AsyncTask<Void, Void, Void> {

    private final String                              device_key;
    private final String                              group_id;
    private       OnDeleteHueGroupResponseListener    listener;



    public void setOnDeleteHueGroupTaskResponseListener(OnDeleteHueGroupResponseListener listener) {

        this.listener = listener;

    } // setOnDeleteHueGroupTaskResponseListener(...)



    public DeleteHueGroupTask(String device_key, String group_id) {

        super();

        this.device_key = device_key;
        this.group_id = group_id;

    } // Constructor



    /**
     * If either key is null, nothing is sent, but onPostExecute still reports onResponse. A
     * cancellation noticed after the request triggers onCancelled on this worker thread, and
     * AsyncTask then skips onPostExecute.
     */
    protected Void doInBackground(Void... params) {

        if(device_key != null && group_id != null) {

            new DeleteHueGroupRequest(device_key, group_id).execute();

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

    public interface OnDeleteHueGroupResponseListener {

        public void onResponse (String device_key);
        public void onCancelled(String device_key);

    } // interface OnDeleteHueGroupResponseListener

} // class DeleteHueGroupTask
