/*
 * Runs a search on a background thread through SearchRequest and passes the results, together with
 * every parameter the task was built with, to an optional listener. Set the listener before
 * execute(), because both callbacks read the field at the moment they fire. onResponse runs from
 * onPostExecute on the UI thread. AsyncTask skips onPostExecute for a cancelled task, so
 * onResponse never follows onCancelled.
 */
package data.audiovideo.multiroom.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.IBrowsable;

public class SearchTask extends AsyncTask<Void, Void, ArrayList<IBrowsable>>
{	
	private int startIndex;
	private String device_key;
	private String sourceId;
	private String searchCriteriaId;
	private String keyword;
	
	private OnSearchResponseListener listener;
	
	public SearchTask(String device_key, String sourceId, String searchCriteriaId, String keyword, int startIndex)
	{
		super();
		
		this.device_key = device_key;
		this.sourceId = sourceId;
		this.searchCriteriaId = searchCriteriaId;
		this.keyword = keyword;
		this.startIndex = startIndex;
	}
	
	public void setOnSearchResponseListener(OnSearchResponseListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Each callback echoes the request parameters, so one listener shared by several tasks can
	 * tell which search a reply belongs to.
	 */
	public interface OnSearchResponseListener
	{
		void onResponse(String deviceKey, String sourceId, String searchCriteriaId, String keyword, int startIndex, List<IBrowsable> results);
		void onCancelled(String deviceKey, String sourceId, String searchCriteriaId, String keyword, int startIndex);
	}

	@Override
	protected ArrayList<IBrowsable> doInBackground(Void... params) 
	{
		SearchRequest request = new SearchRequest(device_key, sourceId, searchCriteriaId, keyword, startIndex);
		request.execute();
		// Cancellation is checked only after request.execute() returns, so a cancelled search
		// still waits for the request to finish. The listener's onCancelled is called on the
		// background thread, not the UI thread.
		if(isCancelled() && listener != null)
			listener.onCancelled(device_key, sourceId, searchCriteriaId, keyword, startIndex);
		return request.getResults();
	}
	
	@Override
	protected void onPostExecute(ArrayList<IBrowsable> results)
	{
		if(listener != null)
			listener.onResponse(device_key, sourceId, searchCriteriaId, keyword, startIndex, results);
	}
}
