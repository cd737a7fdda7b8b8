package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

/**
 * Clears a device's queue off the UI thread. The server's reply is not passed on; the listener
 * receives only the device key.
 */
public class ClearQueueTask extends AsyncTask<Void, Void, Void>{

	/** The device_key. */
	private String device_key;
	
	private OnClearQueueResponseListener listener;
	
	/**
	 * Instantiates a new clear queue task.
	 *
	 * @param device_key the device_key
	 */
	public ClearQueueTask(String device_key) {
		super();
		this.device_key = device_key;
	}
	
	/**
	 * Sets the on clear queue response listener.
	 *
	 * @param listener the new on clear queue response listener
	 */
	public void setOnClearQueueResponseListener(OnClearQueueResponseListener listener){
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		ClearQueueRequest request = new ClearQueueRequest(device_key);
		request.execute();
		// When cancelled, the listener is told from onCancelled on the UI thread.
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(listener != null){
			listener.onResponse(device_key);
		}
	}
	
	@Override
	protected void onCancelled() {
		if(listener != null){
			listener.onCancelled(device_key);
		}
	}
	
	public interface OnClearQueueResponseListener {
		
		/**
		 * On response.
		 *
		 * @param deviceKey the device_key
		 */
		void onResponse(String deviceKey);
		
		/**
		 * On cancelled.
		 *
		 * @param deviceKey the device_key
		 */
		void onCancelled(String deviceKey);
	}
}
