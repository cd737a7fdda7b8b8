/*
 * Fetches one unit object by clsid on an AsyncTask worker thread and returns it through an
 * optional listener. The clsid is passed back with each callback so that replies can be matched to
 * requests.
 */
package data.history.request;

import android.os.AsyncTask;

import model.history.UnitDescriptor;

public class GetUnitObjectTask extends AsyncTask<Void, Void, UnitDescriptor>
{

    private OnGetUnitObjectResponseListener listener;

    public interface OnGetUnitObjectResponseListener
    {

        void onCancelled(String clsid);
        void onResponse(String clsid, UnitDescriptor response);
    }

    public void setOnGetUnitObjectResponseListener(
            OnGetUnitObjectResponseListener listener)
    {
        this.listener = listener;
    }

    private final String clsid;

    public GetUnitObjectTask(String clsid)
    {
        this.clsid = clsid;
    }

    @Override
    protected UnitDescriptor doInBackground(Void... params)
    {
        final GetUnitObjectRequest request = new GetUnitObjectRequest(clsid);
        request.execute();

        
        // This check runs on the worker thread after the request, so onCancelled is delivered from
        // there rather than from the UI thread. A cancelled task still returns its result, but
        // AsyncTask then skips onPostExecute.
        if (isCancelled() && listener != null)
        {
            listener.onCancelled(clsid);
        }
        
        return request.getResults();
    }

    @Override
    protected void onPostExecute(final UnitDescriptor result)
    {
        if (listener != null)
        {
            listener.onResponse(clsid, result);
        }
    }
}
