/*
 * Runs GetGroupDescriptorRequest off the UI thread and hands the parsed descriptor to an optional
 * listener. The requested group key goes back with the result, so one listener can serve several
 * tasks and tell their answers apart.
 */
package data.group.request;

import android.os.AsyncTask;

import model.group.GroupDescriptor;

public class GetGroupDescriptorTask extends AsyncTask<Void,Void,GroupDescriptor>
{
    private String group_key;
    
    public interface OnGetGroupDescriptorResponseListener
    {
        public void onResponse(String group_key, GroupDescriptor group);
        
        public void onCancelled(String group_key);
    }
    
    private OnGetGroupDescriptorResponseListener listener;
    
    public GetGroupDescriptorTask(String group_key)
    {
        super();
        this.group_key = group_key;
    }
    
    public void setOnGetGroupDescriptorTaskResponseListener(OnGetGroupDescriptorResponseListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    protected GroupDescriptor doInBackground(Void... nothing)
    {
        GetGroupDescriptorRequest request = new GetGroupDescriptorRequest(group_key);
        // The results are read right after execute returns, on the same background thread.
        request.execute();
        
        // This check runs inside doInBackground, so the listener's onCancelled is called on the
        // background thread. AsyncTask then skips onPostExecute for a cancelled task, so
        // onResponse is not delivered.
        if(isCancelled())
            if(listener!=null)
                listener.onCancelled(group_key);
        
        return request.getResults();
    }
    
    @Override
    protected void onPostExecute(GroupDescriptor group)
    {
        // AsyncTask calls this on the UI thread; with no listener set, the result is dropped.
        if(listener!=null)
            listener.onResponse(group_key,group);
    }
}
