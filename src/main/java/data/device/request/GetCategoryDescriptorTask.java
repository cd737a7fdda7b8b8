/*
 * Runs GetCategoryDescriptorRequest on a worker thread for one category and hands the parsed
 * descriptor to an optional listener. Both callbacks carry catg_clsid, so a caller running several
 * of these tasks at once can tell the replies apart. The listener must be set before the task
 * finishes, or the result is dropped.
 */
package data.device.request;

import android.os.AsyncTask;

import model.device.CategoryDeviceDescriptor;

public class GetCategoryDescriptorTask extends AsyncTask<Void, Void, CategoryDeviceDescriptor> {

    public interface OnGetCategoryDescriptorResponseListener{
        void onResponse(String category_key, CategoryDeviceDescriptor result);
        void onCancelled(String category_key);
    }

    private OnGetCategoryDescriptorResponseListener listener;
    private String catg_clsid;

    public void setOnGetCategoryDescriptorTaskResponseListener(OnGetCategoryDescriptorResponseListener listener){
        this.listener = listener;
    }

    public GetCategoryDescriptorTask(String catg_clsid){
        this.catg_clsid = catg_clsid;
    }

    @Override
    protected CategoryDeviceDescriptor doInBackground(Void... params) {

        GetCategoryDescriptorRequest request = new GetCategoryDescriptorRequest(catg_clsid);
        request.execute();

        CategoryDeviceDescriptor result = request.getResults();

        return result;
    }


    @Override
    protected void onCancelled(CategoryDeviceDescriptor result) {
        // Runs on the main thread only after the blocking request returns, so a cancelled task still
        // makes the full call. onResponse is then not delivered, because AsyncTask skips onPostExecute.
        if(listener != null){
            listener.onCancelled(catg_clsid);
        }
    }

    @Override
    protected void onPostExecute(CategoryDeviceDescriptor result) {
        if(listener != null) {
            // result is passed on without any check, so the listener deals with whatever the
            // parser produced.
            listener.onResponse(catg_clsid, result);
        }
    }
}
