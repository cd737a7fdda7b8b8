/*
 * Runs GetGotoDeviceListRequest on a worker thread and passes the resulting string list to an
 * optional listener.
 */
package data.device.request;

import android.os.AsyncTask;

import java.util.List;

public class GetGotoDeviceListTask extends AsyncTask<Void, Void, List<String>> {

    public interface OnGetGotoDeviceListResponseListener{
        void onResponse(List<String> results);
        void onCancelled();
    }

    private OnGetGotoDeviceListResponseListener listener;
    public void setOnGetGotoDeviceListTaskResponseListener(OnGetGotoDeviceListResponseListener listener){
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... params) {

        GetGotoDeviceListRequest request = new GetGotoDeviceListRequest();
        request.execute();

        // onCancelled is called from the worker thread after the full request. AsyncTask then
        // withholds onPostExecute, so onResponse is not delivered.
        if(isCancelled() && listener != null){
            listener.onCancelled();
        }

        return request.getResults();
    }


    @Override
    protected void onPostExecute(List<String> result) {
        if(listener != null){
            listener.onResponse(result);
        }
    }
}
