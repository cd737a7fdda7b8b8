/*
 * Fetches the device keys of one category on a background thread and passes the list to the
 * listener's onResponse on the UI thread. The category id is fixed at construction and forwarded
 * unchanged to GetDeviceKeyListRequest.
 */
package com.belritix.designstudiolib.core.data.history.request;

import android.os.AsyncTask;

import java.util.ArrayList;

public class GetDeviceKeyListTask extends AsyncTask<Void, Void, ArrayList<String>>  {
	private final String catg_clsid;

	public interface OnGetDeviceKeyListResponseListener {

		void onResponse(ArrayList<String> list);

		void onCancelled();
	}

	/**
	 * Checked for null before each call, so running without a listener is allowed.
	 */
	private GetDeviceKeyListTask.OnGetDeviceKeyListResponseListener listener;

	public void setOnGetDeviceKeyListResponseListener(GetDeviceKeyListTask.OnGetDeviceKeyListResponseListener list) {
		this.listener = list;
	}

	public GetDeviceKeyListTask(String catg_clsid) {
		this.catg_clsid = catg_clsid;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... arg0) {

		GetDeviceKeyListRequest request = new GetDeviceKeyListRequest(this.catg_clsid);
		request.execute();

		if (isCancelled()) {
			if (listener != null) {
				this.listener.onCancelled();
			}
		}

		return request.getResults();
	}

	@Override
	protected void onPostExecute(ArrayList<String> list) {
		if (listener != null) {
			listener.onResponse(list);
		}
	}
}
