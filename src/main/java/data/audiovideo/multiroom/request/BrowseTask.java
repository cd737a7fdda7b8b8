package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.IBrowsable;

import ws.WSRequest;

/**
 * Runs one browse, back or search request off the UI thread. It hands the result to the listener
 * together with every input, so callers can match replies to the request.
 */
public class BrowseTask extends AsyncTask<Void, Void, ArrayList<IBrowsable>>{
	
	/** The device_key. */
	private String device_key;
	
	/** The source id. */
	private String sourceId;
	
	/** The container id. */
	private String containerId;
	
	/** The start index. */
	private int startIndex;
	
	/** The is search mode. */
	private boolean isSearchMode;
	
	/** The is back mode. */
	private boolean isBackMode;
	
	/** The keyword. */
	private String keyword;
	
	private OnBrowseResponseListener listener;
	
	/**
	 * Instantiates a new browse task.
	 *
	 * @param device_key the device_key
	 * @param sourceId the source id
	 * @param containerId the container id
	 * @param startIndex the start index
	 * @param isBackMode the is back mode
	 * @param isSearchMode the is search mode
	 * @param keyword the keyword
	 */
	public BrowseTask(String device_key, String sourceId, String containerId, int startIndex, boolean isBackMode, boolean isSearchMode, String keyword){
		super();
		this.device_key = device_key;
		this.sourceId = sourceId;
		this.containerId = containerId;
		this.startIndex = startIndex;
		this.isBackMode = isBackMode;
		this.isSearchMode = isSearchMode;
		this.keyword = keyword;
	}
	
	/**
	 * Sets the on browse response listener.
	 *
	 * @param listener the new on browse response listener
	 */
	public void setOnBrowseResponseListener(OnBrowseResponseListener listener){
		// Set this before execute, because the listener is read from both the worker thread and
		// the UI thread.
		this.listener = listener;
	}
	
	@Override
	protected ArrayList<IBrowsable> doInBackground(Void... params) {
		WSRequest<ArrayList<IBrowsable>> request;
		// Search mode wins over back mode when both flags are set. Back mode ignores containerId,
		// startIndex and keyword.
		if(isSearchMode){
			request = new SearchInContainerRequest(device_key, sourceId, containerId, keyword, startIndex);
		}
		else if(isBackMode){
			request = new BrowseBackRequest(device_key, sourceId);
		}
		else{
			request = new BrowseRequest(device_key, sourceId, containerId, startIndex);
		}
		request.execute();
		// Cancellation is checked only after the request finishes. onCancelled then runs on the
		// worker thread, not the UI thread, and AsyncTask skips onPostExecute for a cancelled
		// task.
		if(isCancelled()){
			if(listener != null){
				listener.onCancelled(device_key, sourceId, containerId, startIndex, isBackMode, isSearchMode, keyword);
			}
		}
		return request.getResults();
	}
	
	@Override
	protected void onPostExecute(ArrayList<IBrowsable> result) {
		if(listener != null){
			listener.onResponse(device_key, sourceId, containerId, startIndex, isBackMode, isSearchMode, keyword, result);
		}
	}
	
	public interface OnBrowseResponseListener {
		
		/**
		 * On response.
		 *
		 * @param deviceKey the device key
		 * @param sourceId the source id
		 * @param containerId the container id
		 * @param startIndex the start index
		 * @param isBackMode the is back mode
		 * @param isSearchMode the is search mode
		 * @param keyword the keyword
		 * @param result the result
		 */
		void onResponse(String deviceKey, String sourceId, String containerId, int startIndex, boolean isBackMode, boolean isSearchMode, String keyword, List<IBrowsable> result);
		
		/**
		 * On cancelled.
		 *
		 * @param deviceKey the device key
		 * @param sourceId the source id
		 * @param containerId the container id
		 * @param startIndex the start index
		 * @param isBackMode the is back mode
		 * @param isSearchMode the is search mode
		 * @param keyword the keyword
		 */
		void onCancelled(String deviceKey, String sourceId, String containerId, int startIndex, boolean isBackMode, boolean isSearchMode, String keyword);
	}
}
