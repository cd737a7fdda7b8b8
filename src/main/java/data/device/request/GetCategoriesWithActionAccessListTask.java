package data.device.request;

import android.os.AsyncTask;

import java.util.List;

public class GetCategoriesWithActionAccessListTask extends AsyncTask<Void, Void, List<String>> {

    public interface OnGetObjectAccessListResponseListener{
        void onResponse(List<String> results);
        void onCancelled();
    }

    private OnGetObjectAccessListResponseListener listener;
    public void setOnGetObjectAccessListTaskResponseListener(OnGetObjectAccessListResponseListener listener){
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... params) {

        GetCategoriesWithActionAccessListRequest request = new GetCategoriesWithActionAccessListRequest();
        request.execute();

        // A cancelled task still makes the whole network call, and AsyncTask then skips
        // onPostExecute and calls onCancelled on the main thread instead.

        return request.getResults();
    }


    /**
     * AsyncTask calls this on the main thread, and only when the task was cancelled.
     */
    @Override
    protected void onCancelled() {
        if(listener != null){
            listener.onCancelled();
        }
    }

    /**
     * AsyncTask calls this on the main thread, and only when the task was not cancelled.
     */
    @Override
    protected void onPostExecute(List<String> result) {
        if(listener != null){
            listener.onResponse(result);
        }

    }
}
