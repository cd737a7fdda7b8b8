/*
 * Saves a device's queue as a playlist off the main thread and notifies an optional listener with
 * only the device key, since the request's reply is never read. The two-argument constructor leads
 * SaveQueueAsPlaylistRequest to send the name. The three-argument one, given a non-null
 * playlistId, sends the id instead.
 */
package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

public class SaveQueueAsPlaylistTask extends AsyncTask<Void, Void, Void>
{
    private String device_key;
    private String name;
    private String playlistId;
    private OnSaveQueueAsPlaylistResponseListener listener;

    public SaveQueueAsPlaylistTask(String device_key, String name)
    {
        this.device_key = device_key;
        this.name = name;
        this.playlistId = null;
    }

    public SaveQueueAsPlaylistTask(String device_key, String name, String playlistId)
    {
        this.device_key = device_key;
        this.name = name;
        this.playlistId = playlistId;
    }

    public void setOnSaveQueueAsPlaylistResponseListener(OnSaveQueueAsPlaylistResponseListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        SaveQueueAsPlaylistRequest request = new SaveQueueAsPlaylistRequest(device_key, name, playlistId);
        request.execute();
        // Cancellation is checked after the blocking request, and onCancelled then runs on this
        // worker thread.
        if (isCancelled())
        {
            if (listener != null)
            {
                listener.onCancelled(device_key);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v)
    {
        // Android skips this for cancelled tasks.
        if (listener!=null)
        {
            listener.onResponse(device_key);
        }
    }

    public interface OnSaveQueueAsPlaylistResponseListener
    {
        void onResponse(String device_key);
        void onCancelled(String device_key);
    }
}
