/*
 * Runs the device-card-by-date request on an AsyncTask worker thread and reports the parsed card
 * to an optional listener. Each callback also passes back the device key, dates and granularity
 * the task was built with, so the receiver can match each reply to its query. The four values are
 * fixed at construction and passed unchanged into WSGetDeviceCardByDateRequest. Set the listener
 * before execute, since callbacks are skipped while it is null.
 */
package data.history.request;

import android.os.AsyncTask;

import model.core.ZonedDateDescriptor;
import model.history.GranularityEnum;
import model.history.HistoryCardDescriptor;

public class GetDeviceCardByDateTask extends AsyncTask<Void, Void, HistoryCardDescriptor>
{

    private OnGetDeviceCardByDateResponseListener listener;

    public interface OnGetDeviceCardByDateResponseListener
    {
        void onCancelled(
                String device_key,
                ZonedDateDescriptor start_date,
                ZonedDateDescriptor end_date,
                GranularityEnum granularity);
        void onResponse(
                String device_key,
                ZonedDateDescriptor start_date,
                ZonedDateDescriptor end_date,
                GranularityEnum granularity,
                HistoryCardDescriptor response);
    }

    public void setOnGetDeviceCardByDateResponseListener(
            OnGetDeviceCardByDateResponseListener listener)
    {
        this.listener = listener;
    }

    /**
     * These are final so the callbacks echo exactly the values used to build the request. Null
     * dates or a null granularity are left out of the request body.
     */
    private final String device_key;
    private final ZonedDateDescriptor start_date;
    private final ZonedDateDescriptor end_date;
    private final GranularityEnum granularity;

    public GetDeviceCardByDateTask(
            String device_key,
            ZonedDateDescriptor start_date, 
            ZonedDateDescriptor end_date,
            GranularityEnum granularity)
    {
        this.device_key = device_key;
        this.start_date = start_date;
        this.end_date = end_date;
        this.granularity = granularity;
    }

    @Override
    protected HistoryCardDescriptor doInBackground(Void... params)
    {
        // Runs on the worker thread, and the card that getResults returns here is what
        // onPostExecute receives.
        final WSGetDeviceCardByDateRequest request = new WSGetDeviceCardByDateRequest(device_key, start_date, end_date, granularity);
        request.execute();

        // When the task is cancelled, AsyncTask does not call onPostExecute, so onResponse is
        // skipped and onCancelled is reported on the UI thread instead.
        return request.getResults();
    }

    @Override
    protected void onCancelled(final HistoryCardDescriptor result)
    {
        if (listener != null)
        {
            listener.onCancelled(device_key, start_date, end_date, granularity);
        }
    }

    @Override
    protected void onPostExecute(final HistoryCardDescriptor result)
    {
        if (listener != null)
        {
            listener.onResponse(
                    device_key, 
                    start_date,
                    end_date,
                    granularity,
                    result);
        }
    }
}
