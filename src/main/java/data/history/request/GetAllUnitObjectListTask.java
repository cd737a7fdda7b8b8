/*
 * Runs the unit-list request on an AsyncTask worker thread and hands the parsed list to an
 * optional listener. Set the listener before execute, because every callback is skipped while it
 * is null.
 */
package data.history.request;

import android.os.AsyncTask;

import java.util.ArrayList;

import model.history.UnitDescriptor;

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
        // request.execute runs the web call on this worker thread, and getResults then supplies
        // the list that AsyncTask passes on to onPostExecute.
        final GetAllUnitObjectListRequest request = new GetAllUnitObjectListRequest();
        request.execute();

        // When the task is cancelled, AsyncTask skips onPostExecute, so onResponse is not called;
        // onCancelled is delivered on the UI thread instead.
        return request.getResults();
    }

    @Override
    protected void onCancelled(final ArrayList<UnitDescriptor> result)
    {
        if (listener != null)
        {
            listener.onCancelled();
        }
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
