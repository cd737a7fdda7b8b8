/*
 * Fetches one page of alarm fault descriptors off the UI thread. doInBackground builds and runs a
 * WSGetAlarmFaultObjectListRequest from the stored device key, access code, optional category,
 * count and row index. onPostExecute then hands the list to the listener. Both callbacks echo all
 * five arguments, so a listener shared by several tasks can tell which page answered.
 */
package data.protection.tyxalplus.request;

import android.os.AsyncTask;

import java.util.List;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;

public class GetAlarmFaultObjectListTask extends AsyncTask<Void, Void, List<XxdAlarmFaultDescriptor>> {

    public interface OnGetAlarmFaultObjectListResponseListener {
        void onCancelled(String device_key, String access_code,
                         XxdAlarmFaultCategoryEnum xxdAlarmFaultCategory, int count, int rowIndex);

        void onResponse(String device_key, String access_code,
                        XxdAlarmFaultCategoryEnum xxdAlarmFaultCategory, int count, int rowIndex,
                        List<XxdAlarmFaultDescriptor> list);
    }

    private final String device_key;


    private final String access_code;


    private final XxdAlarmFaultCategoryEnum xxdAlarmFaultCategory;
    private final int count;
    private final int rowIndex;
    /**
     * The listener is optional and can be replaced after construction. Each use checks it for null
     * first.
     */
    private OnGetAlarmFaultObjectListResponseListener listener;

    public void setOnGetAlarmFaultObjectListResponseListener(
            OnGetAlarmFaultObjectListResponseListener listener) {
        this.listener = listener;
    }

    public GetAlarmFaultObjectListTask(String device_key, String access_code,
                                       XxdAlarmFaultCategoryEnum xxdAlarmFaultCategory, int count, int rowIndex) {

        super();

        this.device_key = device_key;
        this.access_code = access_code;
        this.xxdAlarmFaultCategory = xxdAlarmFaultCategory;
        this.count = count;
        this.rowIndex = rowIndex;
    }

    @Override
    protected List<XxdAlarmFaultDescriptor> doInBackground(Void... arg0) {

        // execute runs on the worker thread and blocks until the request is done, and getResults
        // then supplies the parsed list.
        WSGetAlarmFaultObjectListRequest request = new WSGetAlarmFaultObjectListRequest(device_key, access_code, xxdAlarmFaultCategory, count, rowIndex);
        request.execute();

        // AsyncTask skips onPostExecute once a task is cancelled, so this call is the listener's
        // only notice of cancellation. It is made here, on the worker thread, after the request
        // has already finished.
        if (isCancelled() && listener != null) {
            listener.onCancelled(device_key, access_code, xxdAlarmFaultCategory, count, rowIndex);
        }
        return request.getResults();
    }

    @Override
    protected void onPostExecute(List<XxdAlarmFaultDescriptor> result) {
        if (listener != null) {
            listener.onResponse(device_key, access_code, xxdAlarmFaultCategory, count, rowIndex, result);
        }
    }
}
