/*
 * Runs a search-criteria list request for one device and source off the main thread and hands the
 * parsed descriptors to an optional listener. The caller builds the task, sets the listener, then
 * starts it. The listener is read on both the worker thread and the main thread, so it should be
 * set before execution.
 */
package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.SearchCriteriaDescriptor;

public class GetSearchCriteriaListTask extends AsyncTask<Void, Void, ArrayList<SearchCriteriaDescriptor>>
{
    private String device_key;
    private String sourceId;
    private OnGetSearchCriteriaListResponseListener listener;

    public GetSearchCriteriaListTask(String device_key, String sourceId)
    {
        this.device_key = device_key;
        this.sourceId = sourceId;
    }

    public void setOnGetSearchCriteriaListResponseListener(OnGetSearchCriteriaListResponseListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected ArrayList<SearchCriteriaDescriptor> doInBackground(Void... params)
    {
        // The request runs synchronously on this worker thread. A cancel during it is only noticed
        // afterwards, and onCancelled is then called from this worker thread, not the main thread.
        GetSearchCriteriaListRequest request = new GetSearchCriteriaListRequest(device_key, sourceId);
        request.execute();
        if (isCancelled())
        {
            if (listener != null)
            {
                listener.onCancelled(device_key, sourceId);
            }
        }
        return request.getResults();
    }

    /**
     * Android runs this on the main thread only for tasks that were not cancelled, so a cancelled
     * task never reaches onResponse even though doInBackground still returned results.
     */
    @Override
    protected void onPostExecute(ArrayList<SearchCriteriaDescriptor> searchCriteriaDescriptors)
    {
        if (listener!=null)
        {
            listener.onResponse(device_key, sourceId, searchCriteriaDescriptors);
        }
    }

    public interface OnGetSearchCriteriaListResponseListener
    {
        void onResponse(String device_key, String sourceId, List<SearchCriteriaDescriptor> searchCriteriaDescriptors);
        void onCancelled(String device_key, String sourceId);
    }
}
