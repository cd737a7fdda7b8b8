/*
 * Fetches the source list for one device off the main thread by running GetSourceListRequest. It
 * then passes the list to an optional listener, with the device key and source type echoed back.
 * The listener should be set before execute, since it is read on both threads.
 */
package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.SourceTypeEnum;

public class GetSourceListTask extends AsyncTask<Void, Void, ArrayList<IBrowsable>>
{
    private String device_key;
    private SourceTypeEnum sourceType;
    private OnGetSourceListResponseListener listener;

    public GetSourceListTask(String device_key, SourceTypeEnum sourceType)
    {
        this.device_key = device_key;
        this.sourceType = sourceType;
    }

    public void setOnGetSourceListResponseListener(OnGetSourceListResponseListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected ArrayList<IBrowsable> doInBackground(Void... params)
    {
        // The request blocks this worker thread, and cancellation is checked only once it returns;
        // the onCancelled callback then runs on this thread.
        GetSourceListRequest request = new GetSourceListRequest(device_key, sourceType);
        request.execute();
        if (isCancelled())
        {
            if (listener != null)
            {
                listener.onCancelled(device_key, sourceType);
            }
        }
        return request.getResults();
    }

    /**
     * Android skips this for a cancelled task, so no onResponse follows a cancel.
     */
    @Override
    protected void onPostExecute(ArrayList<IBrowsable> sourceList)
    {
        if (listener!=null)
        {
            listener.onResponse(device_key, sourceType, sourceList);
        }
    }

    public interface OnGetSourceListResponseListener
    {
        void onResponse(String device_key, SourceTypeEnum sourceType, List<IBrowsable> sourceList);
        void onCancelled(String device_key, SourceTypeEnum sourceType);
    }
}
