/*
 * Runs one histogram web-service request off the UI thread and hands the result to a listener. The
 * constructor captures the request parameters. doInBackground builds a WSGetHistValueRequest from
 * them, executes it and returns its results. AsyncTask then calls onPostExecute, or onCancelled if
 * the task was cancelled, and each passes the captured parameters on to the listener. The listener
 * is optional and must be set before the task finishes for either callback to reach it.
 */
package data.consumption.rt.request;

import android.os.AsyncTask;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.HistogramValueDescriptor;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;

public class GetHistValueTask extends AsyncTask<Void, Void, HistogramValueDescriptor> {
    public interface OnGetHistValueResponseListener {
        /**
         * Receives the task's own parameters together with the result, so a caller can tell which
         * request a reply belongs to without holding the task.
         */
        void onResponse(String device_key, ChartTypeEnum chart_type, ChartTypeLabelEnum chart_type_label, RtDataTypeEnum type, CategoryValueTypeEnum category, HistogramValueDescriptor histogramValueDescriptor);

        void onCancelled(String device_key, ChartTypeEnum chart_type, ChartTypeLabelEnum chart_type_label, RtDataTypeEnum type, CategoryValueTypeEnum category);
    }

    private final String               device_key;
    private final ChartTypeEnum        chart_type;
    /**
     * Not sent in the request; it is only carried through to the listener callbacks.
     */
    private final ChartTypeLabelEnum   chart_type_label;
    private final RtDataTypeEnum       type;
    private final CategoryValueTypeEnum category;
    private final LdDateDescriptor     date;

    /**
     * Not final and may stay null; with no listener, both outcomes are dropped silently.
     */
    private OnGetHistValueResponseListener listener;

    public void setOnGetHistValueResponseListener(OnGetHistValueResponseListener listener) {
        this.listener = listener;
    }

    public GetHistValueTask(String device_key, ChartTypeEnum chart_type, ChartTypeLabelEnum chart_type_label, RtDataTypeEnum type, CategoryValueTypeEnum category, LdDateDescriptor date) {
        this.device_key       = device_key;
        this.chart_type       = chart_type;
        this.chart_type_label = chart_type_label;
        this.type             = type;
        this.category         = category;
        this.date             = date;
    }

    @Override
    protected HistogramValueDescriptor doInBackground(Void... voids) {
        // Runs synchronously on the worker thread. Cancelling cannot interrupt it; cancellation is
        // reported through onCancelled on the UI thread.
        WSGetHistValueRequest request = new WSGetHistValueRequest(device_key, chart_type, type, category, date);
        request.execute();

        // Read only after execute has returned on this worker thread; the value is handed
        // unchanged to onPostExecute.
        return request.getResults();
    }

    @Override
    protected void onCancelled(HistogramValueDescriptor result) {
        // Runs on the UI thread whenever the task was cancelled, even while still queued.
        if (listener != null)
            listener.onCancelled(device_key, chart_type, chart_type_label, type, category);
    }

    @Override
    protected void onPostExecute(HistogramValueDescriptor result) {
        if (listener != null)
            listener.onResponse(device_key, chart_type, chart_type_label, type, category, result);
    }
}
