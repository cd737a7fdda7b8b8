/*
 * Fetches the light list in the background and delivers it to an optional listener on the main
 * thread, together with the device key. device_key is not null-checked, unlike the create and
 * delete tasks, so the request is always sent. The listener is read on both threads and should be
 * set before execute.
 */
package data.lighting.philipshue.request;

import android.os.AsyncTask;

import java.util.List;

import model.lighting.philipshue.HueLightDescriptor;

public class GetHueLightListTask extends AsyncTask<Void, Void, List<HueLightDescriptor>> {

    private final String                                  device_key;
    private       OnGetHueLightListResponseListener       listener;



    public void setOnGetHueLightListTaskResponseListener(OnGetHueLightListResponseListener listener) {

        this.listener = listener;

    } // setOnGetHueLightListTaskResponseListener(...)



    public GetHueLightListTask(String device_key) {

        super();

        this.device_key = device_key;

    } // Constructor



    protected List<HueLightDescriptor> doInBackground(Void... params) {

        GetHueLightListRequest request = new GetHueLightListRequest(device_key);

        request.execute();

        // Checked only after the blocking request. onCancelled runs on this worker thread, and
        // because AsyncTask skips onPostExecute for a cancelled task, onResponse is then not
        // called.
        if(isCancelled() && listener != null)
            listener.onCancelled(device_key);

        return request.getResults();

    } // doInBackground



    @Override
    protected void onPostExecute(List<HueLightDescriptor> list) {

        if(listener != null)
            listener.onResponse(this.device_key, list);

    } // onPostExecute



//////////////////
    // LISTENERS
//////////////////

    public interface OnGetHueLightListResponseListener {

        public void onResponse (String device_key, List<HueLightDescriptor> list);
        public void onCancelled(String device_key);

    } // interface OnGetHueLightListResponseListener

} // class GetHueLightListTask
