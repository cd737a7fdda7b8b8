/*
 * Fetches the total value of one data type and category for a device off the UI thread.
 * doInBackground executes a WSGetTotalDataValueRequest with those three parameters and returns its
 * results. AsyncTask then delivers them through onPostExecute, or calls onCancelled instead if the
 * task was cancelled, and both forward the parameters to the listener.
 */
package data.consumption.rt.request;

import android.os.AsyncTask;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;

public class GetTotalValueTask extends AsyncTask<Void, Void, TotalValueDescriptor> {
    public interface OnGetTotalValueResponseListener {
        void onResponse(String device_key, RtDataTypeEnum rtDataTypeEnum, CategoryValueTypeEnum categoryValueTypeEnum, TotalValueDescriptor totalValueDescriptor);
        void onCancelled(String device_key, RtDataTypeEnum rtDataTypeEnum, CategoryValueTypeEnum categoryValueTypeEnum);
    }

    private final String device_key;
    private final RtDataTypeEnum type;
    private final CategoryValueTypeEnum category;

    /**
     * Optional; while null, neither outcome is reported.
     */
    private OnGetTotalValueResponseListener listener;

    public void setOnGetTotalValueResponseListener(OnGetTotalValueResponseListener listener) {
        this.listener = listener;
    }

    public GetTotalValueTask(String device_key, RtDataTypeEnum type, CategoryValueTypeEnum category) {
        this.device_key = device_key;
        this.type       = type;
        this.category   = category;
    }

    @Override
    protected TotalValueDescriptor doInBackground(Void... voids) {
        WSGetTotalDataValueRequest request = new WSGetTotalDataValueRequest(device_key, type, category);
        request.execute();

        // Read only after execute has returned; passed unchanged to onPostExecute.
        return request.getResults();
    }

    @Override
    protected void onCancelled(TotalValueDescriptor result) {
        // Runs on the UI thread. AsyncTask then skips onPostExecute, so onResponse does not
        // follow.
        if (listener != null)
            listener.onCancelled(device_key, type, category);
    }

    @Override
    protected void onPostExecute(TotalValueDescriptor result) {
        // Echoes the type and category so a listener serving several tasks can tell replies apart.
        if (listener != null)
            listener.onResponse(device_key, type, category, result);
    }
}
