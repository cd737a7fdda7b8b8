/*
 * Fetches the goto page list on a background thread and reports it to a listener on the UI thread.
 * doInBackground runs GetGotoPageListRequest. If it fails with an invalid session and both site
 * and user keys are known, it logs in again with the stored credentials, saves the new session key
 * in Session and repeats the request once. The last attempt's results go to onPostExecute.
 */
package data.page.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.page.PageDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetGotoPageListTask extends AsyncTask<Void, Void, List<PageDescriptor>> {

	public interface OnGetGotoPageListResponseListener {
		void onCancelled();
		void onResponse(List<PageDescriptor> result);
	}

	private OnGetGotoPageListResponseListener listener;
	private String project_key;

	public void setOnGetGotoPageListTaskResponseListener(OnGetGotoPageListResponseListener listener) {
		this.listener = listener;
	}


    public GetGotoPageListTask(String project_key) {
    	this.project_key = project_key;
    }

    @Override
    protected List<PageDescriptor> doInBackground(Void... params) {
		GetGotoPageListRequest getGotoPageListRequest = new GetGotoPageListRequest(project_key);
		getGotoPageListRequest.execute();

		// Cancelled ?
		// ---
		if (isCancelled() && listener != null) listener.onCancelled();

		if (getGotoPageListRequest.getError() != null && getGotoPageListRequest.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION
				&& Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {

			RequestResponse requestResponse = LoginRequest.execute(
					new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), Session.getInstance().getPassword()));
			if (requestResponse.isSuccessful) {

				Session.getInstance().setSessionKey(requestResponse.getValue());

				// Cancelled ?
				// ---
				if (isCancelled() && listener != null) listener.onCancelled();

				getGotoPageListRequest = new GetGotoPageListRequest(project_key);
				getGotoPageListRequest.execute();

			}
		}



		// These are the first attempt's results when login failed or no retry applied.
		return getGotoPageListRequest.getResults();
    }

    @Override
    protected void onPostExecute(List<PageDescriptor> pageDescriptors) {
    	if (listener != null) listener.onResponse(pageDescriptors);
    }
}
