package data.lighting.philipshue.request;

import android.os.AsyncTask;

import java.util.List;

import model.lighting.philipshue.HueGroupDescriptor;

/**
 * Fetches the group list off the main thread and passes it to an optional listener.
 */
public class GetHueGroupListTask extends AsyncTask<Void, Void, List<HueGroupDescriptor>> {

    private final String                                  device_key;
    private       OnGetHueGroupListResponseListener       listener;



    public void setOnGetHueGroupListTaskResponseListener(OnGetHueGroupListResponseListener listener) {

        this.listener = listener;

    } // setOnGetHueGroupListTaskResponseListener(...)



    public GetHueGroupListTask(String device_key) {

        super();

        this.device_key = device_key;

    } // Constructor



    /**
     * There is no null check on device_key, so the request is always sent.
     */
    protected List<HueGroupDescriptor> doInBackground(Void... params) {

        GetHueGroupListRequest request = new GetHueGroupListRequest(device_key);

        request.execute();

        // Once the task is cancelled, AsyncTask skips onPostExecute, so onResponse does not
        // follow; onCancelled is reported on the main thread instead.
        return request.getResults();

    } // doInBackground



    /**
     * Runs on the main thread. list is whatever getResults returned.
     */
    @Override
    protected void onPostExecute(List<HueGroupDescriptor> list) {

        if(listener != null)
            listener.onResponse(this.device_key, list);

    } // onPostExecute



    /**
     * Runs on the main thread after a cancelled doInBackground returns.
     */
    @Override
    protected void onCancelled(List<HueGroupDescriptor> list) {

        if(listener != null)
            listener.onCancelled(this.device_key);

    } // onCancelled



//////////////////
    // LISTENERS
//////////////////

    public interface OnGetHueGroupListResponseListener {

        public void onResponse (String device_key, List<HueGroupDescriptor> list);
        public void onCancelled(String device_key);

    } // interface OnGetHueGroupListResponseListener

} // class GetHueGroupListTask
