/*
 * Runs a GetGotoUserListRequest on a background thread and passes its list of strings to an
 * optional listener on the UI thread, or tells the listener that the task was cancelled.
 */
package data.user.request;

import android.os.AsyncTask;

import java.util.List;

public class GetGotoUserListTask extends AsyncTask<Void, Void, List<String>> {
    private OnGetGotoUserListResponseListener listener;

    /**
     * Without a listener, both the result and a cancellation go unreported.
     */
    public void setOnGetGotoUserListTaskResponseListener(OnGetGotoUserListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        GetGotoUserListRequest request = new GetGotoUserListRequest();
        request.execute();

        // Stop when cancelled; the listener is told from onCancelled on the UI thread.
        if (isCancelled()) {
            // This null is never delivered, because AsyncTask calls onCancelled instead of
            // onPostExecute for a cancelled task.
            return null;
        }

        return request.getResults();
    }

    @Override
    protected void onPostExecute(List<String> strings) {
        if (listener != null)
            listener.onResponse(strings);
    }

    @Override
    protected void onCancelled() {
        if (listener != null)
            listener.onCancelled();
    }

    public interface OnGetGotoUserListResponseListener {
        void onResponse(List<String> intercomList);
        void onCancelled();
    }
}
