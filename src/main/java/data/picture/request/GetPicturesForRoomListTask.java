/*
 * Runs GetPicturesForRoomListRequest on an AsyncTask worker thread and hands its string list to a
 * listener. The listener also gets back the room_key, count and rowIndex the task was built with,
 * so one listener can tell several tasks apart. A caller constructs the task, sets the listener,
 * then executes it. The listener field is read on both the worker thread and the main thread.
 */
package data.picture.request;

import android.os.AsyncTask;

import java.util.List;

public class GetPicturesForRoomListTask extends AsyncTask<Void, Void, List<String>> {

    /* --------------------------------------------------------------------- */
    /* OnGetAlarmHistoryObjectListResponseListener : Interface               */
    /* --------------------------------------------------------------------- */

    public interface OnGetAlarmHistoryObjectListResponseListener {

        /**
         * Called from onPostExecute on the main thread. AsyncTask does not run onPostExecute for a
         * task that was cancelled, so this is skipped after cancellation.
         */
        void onResponse(String room_key, int count, int rowIndex, List<String> pictureList);
        /**
         * Called from doInBackground, so it runs on the worker thread rather than the main thread.
         */
        void onCancelled(String room_key, int count, int rowIndex);
    }

    /* --------------------------------------------------------------------- */
    /* Variables membres                                                     */
    /* --------------------------------------------------------------------- */

    private OnGetAlarmHistoryObjectListResponseListener listener;

    /**
     * Kept only so they can be echoed back to the listener. The request itself receives them
     * directly in doInBackground.
     */
    private final String room_key;
    private final int count;
    private final int rowIndex;

    /* --------------------------------------------------------------------- */
    /* Constructeur                                                          */
    /* --------------------------------------------------------------------- */

    public void setOnGetAlarmHistoryObjectListResponseListener(OnGetAlarmHistoryObjectListResponseListener listener) {
        this.listener = listener;
    }

    public GetPicturesForRoomListTask(String room_key, int count, int rowIndex) {
        super();
        this.room_key = room_key;
        this.count = count;
        this.rowIndex = rowIndex;
    }

    /* --------------------------------------------------------------------- */
    /* doInBackground                                                        */
    /* --------------------------------------------------------------------- */

    @Override
    protected List<String> doInBackground(Void... params) {

        GetPicturesForRoomListRequest request = new GetPicturesForRoomListRequest(room_key, count, rowIndex);
        request.execute();

        // Cancellation is checked only after the request has finished. The results are still
        // returned, but onResponse will not follow because AsyncTask skips onPostExecute for a
        // cancelled task.
        if (this.isCancelled()) {
            if (listener != null) listener.onCancelled(room_key, count, rowIndex);
        }
        return request.getResults();
    }

    @Override
    protected void onPostExecute(List<String> result) {
        // The result is passed on exactly as getResults returned it, with no check or copy.
        if (listener != null) listener.onResponse(room_key, count, rowIndex, result);
    }
}
