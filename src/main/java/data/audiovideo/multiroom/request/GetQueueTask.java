package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.IBrowsable;

/**
 * Loads one page of a device's queue in the background. Both callbacks echo the device key and
 * startIndex, so a listener handling several pages can tell them apart.
 */
public class GetQueueTask extends AsyncTask<Void, Void, ArrayList<IBrowsable>>{

	/** The device_key. */
	private String device_key;
	
	/** The start index. */
	private int startIndex;
	
	private OnGetQueueResponseListener listener;
	
	/**
	 * Instantiates a new gets the queue task.
	 *
	 * @param device_key the device_key
	 * @param startIndex the start index
	 */
	public GetQueueTask(String device_key, int startIndex) {
		super();
		this.device_key = device_key;
		this.startIndex = startIndex;
	}
	
	/**
	 * Sets the on get queue response listener.
	 *
	 * @param listener the new on get queue response listener
	 */
	public void setOnGetQueueResponseListener(OnGetQueueResponseListener listener){
		this.listener = listener;
	}
	
	@Override
	protected ArrayList<IBrowsable> doInBackground(Void... params) {
		GetQueueRequest request = new GetQueueRequest(device_key, startIndex);
		request.execute();
		// Checked only after the request returns. onCancelled runs on the worker thread, and
		// AsyncTask does not call onPostExecute for a cancelled task.
		if(isCancelled()){
			if(listener != null){
				listener.onCancelled(device_key, startIndex);
			}
		}
		return request.getResults();
	}
	
	@Override
	protected void onPostExecute(ArrayList<IBrowsable> result) {
		if(listener != null){
			listener.onResponse(device_key, startIndex, result);
		}
	}
	
	public interface OnGetQueueResponseListener {
		
		/**
		 * On response.
		 *
		 * @param deviceKey the device_key
		 * @param startIndex the start index
		 * @param result the result
		 */
		void onResponse(String deviceKey, int startIndex, List<IBrowsable> result);
		
		/**
		 * On cancelled.
		 *
		 * @param deviceKey the device_key
		 * @param startIndex the start index
		 */
		void onCancelled(String deviceKey, int startIndex);
	}
}
