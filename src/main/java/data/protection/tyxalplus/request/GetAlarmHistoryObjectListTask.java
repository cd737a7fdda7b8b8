/*
 * Fetches one page of alarm history descriptors off the UI thread. doInBackground builds and runs
 * a WSGetAlarmHistoryObjectListRequest from the device key, access code, optional category, count
 * and row index given to the constructor. onPostExecute then delivers the list. Every callback
 * echoes those five values, so one listener can serve several tasks and still match each reply to
 * its page.
 */
package data.protection.tyxalplus.request;

import android.os.AsyncTask;

import java.util.List;

import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

public class GetAlarmHistoryObjectListTask extends AsyncTask<Void, Void, List<XxdAlarmHistoryDescriptor>> {

    public interface OnGetAlarmHistoryObjectListResponseListener {
        void onCancelled(String device_key, String access_code,
                         XxdAlarmHistoryCategoryEnum xxdAlarmHistoryCategory, int count, int rowIndex);

        void onResponse(String device_key, String access_code,
                        XxdAlarmHistoryCategoryEnum xxdAlarmHistoryCategory, int count, int rowIndex,
                        List<XxdAlarmHistoryDescriptor> list);
    }

    private final String device_key;


    private final String access_code;


    private final XxdAlarmHistoryCategoryEnum xxdAlarmHistoryCategory;
    private final int count;
    private final int rowIndex;
    /**
     * The listener is optional and set separately from the constructor. Each use checks it for
     * null.
     */
    private OnGetAlarmHistoryObjectListResponseListener listener;

    public void setOnGetAlarmHistoryObjectListResponseListener(
            OnGetAlarmHistoryObjectListResponseListener listener) {
        this.listener = listener;
    }

    public GetAlarmHistoryObjectListTask(String device_key, String access_code,
                                         XxdAlarmHistoryCategoryEnum xxdAlarmHistoryCategory, int count, int rowIndex) {

        super();

        this.device_key = device_key;
        this.access_code = access_code;
        this.xxdAlarmHistoryCategory = xxdAlarmHistoryCategory;
        this.count = count;
        this.rowIndex = rowIndex;
    }

    @Override
    protected List<XxdAlarmHistoryDescriptor> doInBackground(Void... arg0) {

        // The request is run synchronously on the worker thread, and getResults then provides the
        // list built by the history parser.
        WSGetAlarmHistoryObjectListRequest request = new WSGetAlarmHistoryObjectListRequest(device_key, access_code, xxdAlarmHistoryCategory, count, rowIndex);
        request.execute();

        // After cancel, AsyncTask does not call onPostExecute. This worker-thread call, made once
        // the request has finished, is therefore the only place the listener learns of the
        // cancellation.
        if (isCancelled() && listener != null) {
            listener.onCancelled(device_key, access_code, xxdAlarmHistoryCategory, count, rowIndex);
        }
        return request.getResults();
    }

    @Override
    protected void onPostExecute(List<XxdAlarmHistoryDescriptor> result) {
        if (listener != null) {
            listener.onResponse(device_key, access_code, xxdAlarmHistoryCategory, count, rowIndex, result);
        }
    }
}
