/*
 * Runs GetDevicesWithActionAccessListRequest for one category on a worker thread and reports the
 * string list, tagged with catg_clsid, to an optional listener.
 */
package data.device.request;

import android.os.AsyncTask;

import java.util.List;

public class GetDevicesWithActionAccessListTask extends AsyncTask<Void, Void, List<String>> {

    public interface OnGetDevicesWithActionAccessListResponseListener{
        void onResponse(String category_key, List<String> results);
        void onCancelled(String category_key);
    }

    private OnGetDevicesWithActionAccessListResponseListener listener;
    private String catg_clsid;

    public void setOnGetDevicesWithActionAccessListTaskResponseListener(OnGetDevicesWithActionAccessListResponseListener listener){
        this.listener = listener;
    }

    public GetDevicesWithActionAccessListTask(String catg_clsid){
        this.catg_clsid = catg_clsid;
    }

    @Override
    protected List<String> doInBackground(Void... params) {

        GetDevicesWithActionAccessListRequest request = new GetDevicesWithActionAccessListRequest(catg_clsid);
        request.execute();

        // This is checked only once the blocking call has returned, and this onCancelled runs on
        // the worker thread. AsyncTask then skips onPostExecute, so the listener gets no
        // onResponse.
        if(isCancelled() && listener != null){
            listener.onCancelled(catg_clsid);
        }

        return request.getResults();
    }


    @Override
    protected void onPostExecute(List<String> result) {
        // The listener is null-checked here, so a task with no listener runs silently.
        if(listener != null) {
            listener.onResponse(catg_clsid, result);
        }
    }
}
