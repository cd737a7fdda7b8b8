/*
 * Runs GetGroupWithActionListRequest in the background and passes the resulting group keys to an
 * optional listener on the UI thread, or reports cancellation instead.
 */
package data.group.request;

import android.os.AsyncTask;

import java.util.List;

public class GetGroupWithActionListTask extends AsyncTask<Void,Void,List<String>>
{
    public interface OnGetGroupWithActionListResponseListener
    {
        public void onResponse(List<String> groups_key);
        
        public void onCancelled();
    }
    
    private OnGetGroupWithActionListResponseListener listener;
    
    public GetGroupWithActionListTask()
    {
        super();
    }
    
    public void setOnGetGroupWithActionListTaskResponseListener(OnGetGroupWithActionListResponseListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    protected List<String> doInBackground(Void... nothing)
    {
        GetGroupWithActionListRequest request = new GetGroupWithActionListRequest();
        request.execute();
        
        // Called from the background thread when the task was cancelled during the request.
        // AsyncTask then does not run onPostExecute, so onResponse is not delivered in that case.
        if(isCancelled())
            if(listener!=null)
                listener.onCancelled();
        
        // The request's ArrayList result is returned as a List, which AsyncTask then hands to
        // onPostExecute.
        return request.getResults();
    }
    
    @Override
    protected void onPostExecute(List<String> groups_key)
    {
        if(listener!=null)
            listener.onResponse(groups_key);
    }
}
