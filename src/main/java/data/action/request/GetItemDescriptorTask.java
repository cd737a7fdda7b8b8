/*
 * Fetches the action descriptor for one action key on an AsyncTask worker thread and passes it to
 * a listener on the UI thread. If the first request reports an invalid session and Session holds
 * site and user keys, it logs in again with the stored credentials, stores the new session key in
 * the shared Session and runs the request once more. The listener should be set before the task
 * runs.
 */
package data.action.request;

import android.os.AsyncTask;

import data.Session;

import model.action.ActionDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetItemDescriptorTask extends AsyncTask<Void,Void,ActionDescriptor> {
	
	public interface OnGetActionDescriptorResponseListener {
		public void onResponse(String action_key, ActionDescriptor actionDescriptor);
		public void onCancelled(String action_key);
	}
	
	private OnGetActionDescriptorResponseListener listener;
	
	public void setOnGetActionDescriptorTaskResponseListener(OnGetActionDescriptorResponseListener listener) {
		this.listener = listener;
	}
	
	private String action_key;
	
	public GetItemDescriptorTask(String action_key) {
		this.action_key = action_key;
	}
	
	@Override
	protected ActionDescriptor doInBackground(Void... params) {
		
		GetItemDescriptorRequest request = new GetItemDescriptorRequest(action_key);
		request.execute();
		
		if(this.isCancelled()) {
			if(listener != null)
				listener.onCancelled(action_key);
		}
		
		// Only one re-login and retry is made; any other error, or a failed login, returns
		// whatever the first request's getResults holds.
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
							if(listener != null)
								listener.onCancelled(action_key);
						}
						
						// A fresh request is built after login so that it picks up the newly
						// stored session key.
						request = new GetItemDescriptorRequest(action_key);
						request.execute();
					}
				}
			}
		}
		
		return request.getResults();

	}
	
	@Override
	protected void onPostExecute(ActionDescriptor actionDescriptor) {
		
		// A null descriptor produces no callback at all; otherwise the action key is written onto
		// the descriptor before it is delivered.
		if (listener != null && actionDescriptor != null) {
			actionDescriptor.setAction_key(action_key);
			listener.onResponse(action_key, actionDescriptor);	
		}

	}

}
