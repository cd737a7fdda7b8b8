/*
 * Fetches a list of UserDescriptor through GetNameListRequest on a background thread and reports
 * it to an optional listener on the UI thread, or reports cancellation instead.
 */
package data.user.request;

import android.os.AsyncTask;

import java.util.List;

import model.user.UserDescriptor;

public class GetNameListTask extends AsyncTask<Void, Void, List<UserDescriptor>> {
    private OnGetNameListResponseListener listener;

    /**
     * If no listener is set, the result and any cancellation are dropped.
     */
    public void setOnGetNameListTaskResponseListener(OnGetNameListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<UserDescriptor> doInBackground(Void... voids) {
        GetNameListRequest request = new GetNameListRequest();
        request.execute();

        // Stop when cancelled; the listener is told from onCancelled on the UI thread.
        if (isCancelled()) {
            return null;
        }

        return request.getResults();
    }

    /**
     * AsyncTask runs this on the UI thread only when the task was not cancelled, so the listener
     * gets exactly one of onResponse or onCancelled.
     */
    @Override
    protected void onPostExecute(List<UserDescriptor> userDescriptors) {
        if (listener != null)
            listener.onResponse(userDescriptors);
    }

    @Override
    protected void onCancelled() {
        if (listener != null)
            listener.onCancelled();
    }

    public interface OnGetNameListResponseListener {
        void onResponse(List<UserDescriptor> userDescriptors);
        void onCancelled();
    }
}
