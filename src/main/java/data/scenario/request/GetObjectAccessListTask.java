/*
 * Fetches the current user's scenarios with GetObjectAccessListRequest off the main thread and
 * passes the list to a listener. If the first call reports an invalid session and Session holds
 * site and user keys, the task logs in again. It then stores the new session key and repeats the
 * request with a fresh instance. The listener receives onResponse with the list, or onCancelled
 * with no arguments when the task was cancelled.
 */
package data.scenario.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.scenario.ScenarioDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetObjectAccessListTask extends AsyncTask<Void, Void, List<ScenarioDescriptor>> 
{
	/**
	 * Read only when the task ends; if it is never set, the result is dropped.
	 */
	private OnGetObjectAccessListResponseListener listener;

	public interface OnGetObjectAccessListResponseListener 
	{
		public void onResponse(List<ScenarioDescriptor> liste);
		public void onCancelled();
	}

	public void setOnGetObjectAccessListTaskResponseListener(OnGetObjectAccessListResponseListener listener)
	{
		this.listener = listener;
	}

	public GetObjectAccessListTask() {
		super();
	}

	@Override
	protected List<ScenarioDescriptor> doInBackground(Void... params) {
		// The no-argument constructor takes the session, site and user keys from Session, so the
		// list is for the user stored there.
		GetObjectAccessListRequest request = new GetObjectAccessListRequest();
		request.execute();

		// Checked right after the request so that a cancelled task returns before any relogin.
		if (isCancelled())
			return null;

		// Session invalide ?
		if (request.getError() != null && request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION) 
		{
			// On vérifie que l'on ai les infos suivante 
			if (Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) 
			{
				RequestResponse response = LoginRequest.execute(new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(),
						Session.getInstance().getUserKey(),
						Session.getInstance().getPassword()
						));
				
				// Nouvelle session ok
				if (response.isSuccessful) 
				{
					// Must happen before the retry is built, since the new request reads the
					// session key when constructed.
					Session.getInstance().setSessionKey(response.getValue());

					// On verifie que la tache n'a pas ete annulee 
					if (isCancelled())
						return null;

					// On refait une requete avec la nouvelle clé de session
					request = new GetObjectAccessListRequest();
					request.execute();
				}
			}
		}

		// Results of the retry when the relogin succeeded; otherwise, those of the first request.
		return request.getResults();
	}

	@Override
	protected void onCancelled()
	{
		// AsyncTask calls this on the main thread in place of onPostExecute when the task was
		// cancelled.
		if (listener != null)
			listener.onCancelled();
	}

	@Override
	protected void onPostExecute(List<ScenarioDescriptor> liste) 
	{
		if (listener != null) {
			listener.onResponse(liste);
		}
	}
}
