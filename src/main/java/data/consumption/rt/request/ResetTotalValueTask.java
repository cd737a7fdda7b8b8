/*
 * Sends a reset of the total value for one device, data type and category off the UI thread.
 * doInBackground executes a WSResetTotalDataValueRequest and returns nothing. AsyncTask then calls
 * onPostExecute, or onCancelled after cancellation, and each passes the three parameters to the
 * listener.
 */
package data.consumption.rt.request;

import android.os.AsyncTask;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;

public class ResetTotalValueTask extends AsyncTask<Void, Void, Void> {
    public interface OnResetTotalValueResponseListener {
        void onResponse(String device_key, RtDataTypeEnum type, CategoryValueTypeEnum category);
        void onCancelled(String device_key, RtDataTypeEnum type, CategoryValueTypeEnum category);
    }

    private final String  device_key;
    private final RtDataTypeEnum type;
    private final CategoryValueTypeEnum category;

    /**
     * Optional; while null, completion and cancellation go unreported.
     */
    private OnResetTotalValueResponseListener listener;

    public void setOnResetTotalValueResponseListener(OnResetTotalValueResponseListener listener) {
        this.listener = listener;
    }

    public ResetTotalValueTask(String device_key, RtDataTypeEnum type, CategoryValueTypeEnum category) {
        this.device_key       = device_key;
        this.type             = type;
        this.category         = category;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        WSResetTotalDataValueRequest request = new WSResetTotalDataValueRequest(device_key, type, category);
        request.execute();

        // Nothing from the request is read back, so the listener learns only that the call
        // returned, not what the server answered.
        return null;
    }

    @Override
    protected void onCancelled(Void result) {
        // Runs on the UI thread after the reset has been sent. AsyncTask then skips
        // onPostExecute, so the listener gets either onCancelled or onResponse, never both.
        if (listener != null)
            listener.onCancelled(device_key, type, category);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null)
            listener.onResponse(device_key, type, category);
    }
}
