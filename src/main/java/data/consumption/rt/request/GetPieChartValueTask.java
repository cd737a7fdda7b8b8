/*
 * Requests pie-chart values for one device and date off the UI thread and reports them to a
 * listener. doInBackground builds a WSGetPieChartValueRequest from the device key, chart type,
 * data type and date, executes it and returns its results. AsyncTask then calls onPostExecute, or
 * onCancelled if the task was cancelled, and either one passes the captured parameters to the
 * listener.
 */
package data.consumption.rt.request;

import android.os.AsyncTask;

import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.PieChartValueDescriptor;
import model.consumption.rt.RtDataTypeEnum;

public class GetPieChartValueTask extends AsyncTask<Void, Void, PieChartValueDescriptor> {
    public interface OnGetPieChartValueResponseListener {
        void onResponse(String device_key, ChartTypeEnum chartTypeEnum, ChartTypeLabelEnum chartTypeLabelEnum, RtDataTypeEnum rtDataTypeEnum, LdDateDescriptor ldDateDescriptor, PieChartValueDescriptor valueDescriptor);

        void onCancelled(String device_key, ChartTypeEnum chartTypeEnum, ChartTypeLabelEnum chartTypeLabelEnum, RtDataTypeEnum rtDataTypeEnum, LdDateDescriptor ldDateDescriptor);
    }

    private final String device_key;
    private final ChartTypeEnum type_chart;
    /**
     * Not part of the request; only passed back to the listener.
     */
    private final ChartTypeLabelEnum type_chartLabel;
    private final RtDataTypeEnum type_data;
    /**
     * Sent with the request and also echoed to both callbacks, so the receiver sees which date a
     * result is for.
     */
    private final LdDateDescriptor date;
    /**
     * May be null, in which case results and cancellations are not reported.
     */
    private OnGetPieChartValueResponseListener listener;

    public void setOnGetPieChartValueResponseListener(OnGetPieChartValueResponseListener listener) {
        this.listener = listener;
    }

    public GetPieChartValueTask(String device_key, ChartTypeEnum type_chart, ChartTypeLabelEnum type_chartLabel, RtDataTypeEnum type_data, LdDateDescriptor date) {
        this.device_key      = device_key;
        this.type_chart      = type_chart;
        this.type_chartLabel = type_chartLabel;
        this.type_data       = type_data;
        this.date            = date;
    }

    @Override
    protected PieChartValueDescriptor doInBackground(Void... voids) {
        WSGetPieChartValueRequest request = new WSGetPieChartValueRequest(device_key, type_chart, type_data, date);
        request.execute();

        // Read only once execute has returned.
        return request.getResults();
    }

    @Override
    protected void onPostExecute(PieChartValueDescriptor result) {
        if (listener != null)
            listener.onResponse(device_key, type_chart, type_chartLabel, type_data, date, result);
    }

    @Override
    protected void onCancelled(PieChartValueDescriptor result) {
        // Runs on the UI thread. AsyncTask skips onPostExecute, so onResponse is never
        // delivered for this run.
        if (listener != null)
            listener.onCancelled(device_key, type_chart, type_chartLabel, type_data, date);
    }
}
