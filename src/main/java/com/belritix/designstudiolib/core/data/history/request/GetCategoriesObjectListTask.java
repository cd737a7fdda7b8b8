/*
 * Runs the category-list request on a background thread and hands the parsed list to a listener on
 * the UI thread. Set the listener before calling execute. Results then arrive through onResponse,
 * or through onCancelled if the task was cancelled, in which case onResponse is not called.
 */
package com.belritix.designstudiolib.core.data.history.request;

import android.os.AsyncTask;

import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;

import java.util.ArrayList;

public class GetCategoriesObjectListTask extends AsyncTask<Void, Void, ArrayList<DeviceCategoryDescriptor>> {
	
	public interface OnGetCategoriesObjectListResponseListener {
		
		void onResponse(ArrayList<DeviceCategoryDescriptor> list);
		
		void onCancelled();
	}
	
	/**
	 * Optional; every use is null-checked, so with no listener the task still runs and its result
	 * is dropped.
	 */
	private OnGetCategoriesObjectListResponseListener listener;
	
	public void setOnGetCategoriesObjectListResponseListener(OnGetCategoriesObjectListResponseListener list) {
		this.listener = list;
	}
	
	@Override
	protected ArrayList<DeviceCategoryDescriptor> doInBackground(Void... arg0) {
		
		GetCategoriesObjectListRequest request = new GetCategoriesObjectListRequest();
		request.execute();
		
		// Stop when cancelled; the listener is told from onCancelled on the UI thread.
		if (isCancelled()) {
			return null;
		}

		return request.getResults();
	}
	
	@Override
	protected void onPostExecute(ArrayList<DeviceCategoryDescriptor> list) {
		if (listener != null) {
			listener.onResponse(list);
		}
	}
	
	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancelled();
		}
	}
}
