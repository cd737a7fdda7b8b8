package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.GroupDescriptor;

/**
 * Fetches a device's group list off the UI thread and passes it to the listener with the device
 * key it was requested for.
 */
public class GetGroupListTask extends AsyncTask<Void, Void, ArrayList<GroupDescriptor>>{

	/** The device_key. */
	private String device_key;
	
	private OnGetGroupListResponseListener listener;
	
	/**
	 * Instantiates a new gets the group list task.
	 *
	 * @param device_key the device_key
	 */
	public GetGroupListTask(String device_key) {
		super();
		this.device_key = device_key;
	}
	
	/**
	 * Sets the on get group list response listener.
	 *
	 * @param listener the new on get group list response listener
	 */
	public void setOnGetGroupListResponseListener(OnGetGroupListResponseListener listener){
		this.listener = listener;
	}
	
	@Override
	protected ArrayList<GroupDescriptor> doInBackground(Void... params) {
		GetGroupListRequest request = new GetGroupListRequest(device_key);
		request.execute();
		// Cancellation is checked only after the request completes. onCancelled runs on the worker
		// thread, and AsyncTask then skips onPostExecute.
		if(isCancelled()){
			if(listener != null){
				listener.onCancelled(device_key);
			}
		}
		return request.getResults();
	}
	
	@Override
	protected void onPostExecute(ArrayList<GroupDescriptor> result) {
		if(listener != null){
			listener.onResponse(device_key, result);
		}
	}
	
	public interface OnGetGroupListResponseListener {
		
		/**
		 * On response.
		 *
		 * @param deviceKey the device_key
		 * @param result the result
		 */
		void onResponse(String deviceKey, List<GroupDescriptor> result);
		
		/**
		 * On cancelled.
		 *
		 * @param deviceKey the device_key
		 */
		void onCancelled(String deviceKey);
	}
}
