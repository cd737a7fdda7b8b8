package data.history.request;

import android.os.AsyncTask;

import java.util.ArrayList;

import model.history.UnitDescriptor;

/**
 * Fetches the unit list off the UI thread and hands it to the listener on the UI thread.
 */
public class GetAllUnitObjectListTask extends AsyncTask<Void, Void, ArrayList<UnitDescriptor>>
{

    private OnGetAllUnitObjectListResponseListener listener;

    public interface OnGetAllUnitObjectListResponseListener
    {

        void onCancelled();
        void onResponse(ArrayList<UnitDescriptor> response);
    }

    public void setOnGetAllUnitObjectListResponseListener(
            OnGetAllUnitObjectListResponseListener listener)
    {
        this.listener = listener;
    }

    public GetAllUnitObjectListTask()
    {
    }

    @Override
    protected ArrayList<UnitDescriptor> doInBackground(Void... params)
    {
        final GetAllUnitObjectListRequest request = new GetAllUnitObjectListRequest();
        request.execute();

        // This runs on the background thread after the request has returned. When the task is
        // cancelled, AsyncTask skips onPostExecute, so onResponse is not called.
        if (isCancelled() && listener != null)
        {
            listener.onCancelled();
        }
        
        return request.getResults();
    }

    @Override
    protected void onPostExecute(final ArrayList<UnitDescriptor> result)
    {
        if (listener != null)
        {
            listener.onResponse(result);
        }
    }
}
