/*
 * Fetches the scene list in the background and passes it, with the device key, to an optional
 * listener on the main thread. The request is sent even when device_key is null. The listener is
 * read on both threads, so it should be set before the task is executed.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

import java.util.List;

import model.lighting.philipshue.HueSceneDescriptor;

public class GetHueSceneListTask extends AsyncTask<Void, Void, List<HueSceneDescriptor>> {

    private final String                                  device_key;
    private       OnGetHueSceneListResponseListener       listener;



    public void setOnGetHueSceneListTaskResponseListener(OnGetHueSceneListResponseListener listener) {

        this.listener = listener;

    } // setOnGetHueSceneListTaskResponseListener(...)



    public GetHueSceneListTask(String device_key) {

        super();

        this.device_key = device_key;

    } // Constructor



    protected List<HueSceneDescriptor> doInBackground(Void... params) {

        GetHueSceneListRequest request = new GetHueSceneListRequest(device_key);

        request.execute();

        // Cancellation is seen only after the blocking call, and onCancelled is called from this
        // worker thread. AsyncTask then skips onPostExecute, so onResponse is not delivered.
        if(isCancelled() && listener != null)
            listener.onCancelled(device_key);

        return request.getResults();

    } // doInBackground



    @Override
    protected void onPostExecute(List<HueSceneDescriptor> list) {

        if(listener != null)
            listener.onResponse(this.device_key, list);

    } // onPostExecute



//////////////////
    // LISTENERS
//////////////////

    public interface OnGetHueSceneListResponseListener {

        public void onResponse (String device_key, List<HueSceneDescriptor> list);
        public void onCancelled(String device_key);

    } // interface OnGetHueSceneListResponseListener

} // class GetHueSceneListTask
