/*
 * Loads the alert list on an AsyncTask worker thread and passes it to a listener on the UI thread.
 * On an invalid-session fault, if Session holds site and user keys, it logs in once with the
 * stored credentials, stores the new session key and repeats the request. When the task is
 * cancelled, it returns null early and the listener hears of it through onCancelled.
 */
package data.alert.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.alert.AlertDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetObjectListTask extends AsyncTask<Void,Void,List<AlertDescriptor>> {
	
	public interface OnGetObjectListResponseListener {
		public void onResponse(List<AlertDescriptor> list);
		public void onCancelled();
	}
	
	private OnGetObjectListResponseListener listener;
	
	public void setOnGetObjectListTaskResponseListener(OnGetObjectListResponseListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected List<AlertDescriptor> doInBackground(Void... params) {
		
		GetObjectListRequest request = new GetObjectListRequest();
		request.execute();
		
		// Stop when cancelled; the listener is told from onCancelled on the UI thread.
		if(this.isCancelled()) {
			return null;
		}
		
		// Any other error, or a failed login, returns the first request's results with no second
		// attempt.
		if(request.getError() != null) {
			if(request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION) {
				if(Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {
					LoginRequest.LoginArgs args = new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(), 
							Session.getInstance().getUserKey(), 
							Session.getInstance().getPassword());
					
					RequestResponse response = LoginRequest.execute(args);
					if(response.isSuccessful) {
						Session.getInstance().setSessionKey(response.getValue());
						
						if(this.isCancelled()) {
							return null;
						}
						
						// The request is rebuilt because its URL captures the session key at
						// construction.
						request = new GetObjectListRequest();
						request.execute();
					}
				}
			}
		}
		
		return request.getResults();

	}
	
	@Override
	protected void onPostExecute(List<AlertDescriptor> sceneList) {
		
		// The list is passed on even when it is null, so listeners see failed loads as null.
		if(listener != null)
			listener.onResponse(sceneList);	

	}
	
	@Override
	protected void onCancelled() {
		if(listener != null)
			listener.onCancelled();
	}

}
