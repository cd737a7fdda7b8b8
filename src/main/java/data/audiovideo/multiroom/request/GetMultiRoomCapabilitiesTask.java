package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

import model.audiovideo.multiroom.MultiroomCapabilitiesDescriptor;

/**
 * Loads the multiroom capabilities of one device in the background and reports them with the
 * device key.
 */
public class GetMultiRoomCapabilitiesTask extends AsyncTask<Void, Void, MultiroomCapabilitiesDescriptor>{

	/** The device_key. */
	private String device_key;
	
	private OnGetMultiRoomCapabilitiesResponseListener listener;
	
	/**
	 * Instantiates a new gets the multi room capabilities task.
	 *
	 * @param device_key the device_key
	 */
	public GetMultiRoomCapabilitiesTask(String device_key) {
		super();
		this.device_key = device_key;
	}
	
	/**
	 * Sets the on get multi room capabilities response listener.
	 *
	 * @param listener the new on get multi room capabilities response listener
	 */
	public void setOnGetMultiRoomCapabilitiesResponseListener(OnGetMultiRoomCapabilitiesResponseListener listener){
		this.listener = listener;
	}
	
	@Override
	protected MultiroomCapabilitiesDescriptor doInBackground(Void... params) {
		GetMultiRoomCapabilitiesRequest request = new GetMultiRoomCapabilitiesRequest(device_key);
		request.execute();
		// Checked once the request has returned, so a cancel does not interrupt it. onCancelled
		// runs on the worker thread, and AsyncTask then does not call onPostExecute.
		if(isCancelled()){
			if(listener != null){
				listener.onCancelled(device_key);
			}
		}
		return request.getResults();
	}
	
	@Override
	protected void onPostExecute(MultiroomCapabilitiesDescriptor result) {
		// Runs on the UI thread and passes the descriptor exactly as getResults returned it.
		if (listener != null) {
			listener.onResponse(device_key, result);
		}
	}
	
	public interface OnGetMultiRoomCapabilitiesResponseListener {
		
		/**
		 * On response.
		 *
		 * @param deviceKey the device_key
		 * @param result the result
		 */
		void onResponse(String deviceKey, MultiroomCapabilitiesDescriptor result);
		
		/**
		 * On cancelled.
		 *
		 * @param deviceKey the device_key
		 */
		void onCancelled(String deviceKey);
	}
}
