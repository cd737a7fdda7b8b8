/*
 * Runs GetAvailableLivingActionsRequest for one scenario off the main thread and hands the list to
 * a listener. doInBackground sends the request once. If the service reports an invalid session and
 * the site and user keys are known, it logs in again, stores the new session key in Session and
 * sends a fresh request. The listener then gets the result through onResponse, or through
 * onCancelled if the task was cancelled. Both calls pass back the scenario key so the caller can
 * match answers to scenarios.
 */
package data.scenario.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.action.LivingActionDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetAvailableLivingActionsTask extends AsyncTask<Void, Void, List<LivingActionDescriptor>> 
{
	/**
	 * Optional and read only when the task ends, so if none is set the result is dropped.
	 */
	private OnGetAvailableLivingActionsResponseListener listener;
	private String scenario_key;


	public interface OnGetAvailableLivingActionsResponseListener 
	{
		public void onResponse(String scenario_key, List<LivingActionDescriptor> liste);
		public void onCancelled(String scenario_key);
	}

	public void setOnGetAvailableLivingActionsTaskResponseListener(OnGetAvailableLivingActionsResponseListener listener)
	{
		this.listener = listener;
	}

	public GetAvailableLivingActionsTask(String scenario_key) {
		super();
		this.scenario_key = scenario_key;
	}

	@Override
	protected List<LivingActionDescriptor> doInBackground(Void... params) {
		GetAvailableLivingActionsRequest request = new GetAvailableLivingActionsRequest(scenario_key);
		request.execute();

		// Checked right after the blocking call so that a cancelled task skips the relogin and the
		// second request.
		if (isCancelled())
			return null;

		// Session invalide ?
		if (request.getError() != null && request.getError().getFaultErrorCode() == WSError.ErrorCode.INVALID_SESSION) 
		{
			// On vérifie que l'on ai les infos suivante 
			if (Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) 
			{
				// The relogin uses the site key, user key and password stored in Session; a
				// password that is null is passed on as is.
				RequestResponse response = LoginRequest.execute(new LoginRequest.LoginArgs(Session.getInstance().getSiteKey(),
						Session.getInstance().getUserKey(),
						Session.getInstance().getPassword()
						));
				
				// Nouvelle session ok
				if (response.isSuccessful) 
				{
					// The new key must be in Session before the request below is built, because
					// the request reads the session key in its constructor.
					Session.getInstance().setSessionKey(response.getValue());

					// On verifie que la tache n'a pas ete annulee 
					if (isCancelled())
						return null;

					// On refait une requete avec la nouvelle clé de session
					request = new GetAvailableLivingActionsRequest(scenario_key);
					request.execute();
				}
			}
		}

		// Returns the results of the last request run. If no relogin was tried or the login
		// failed, these are the first request's results.
		return request.getResults();
	}

	@Override
	protected void onPostExecute(List<LivingActionDescriptor> liste) 
	{
		// AsyncTask calls this on the main thread and only when the task was not cancelled, so a
		// listener never gets both callbacks.
		if (listener != null) {
			listener.onResponse(scenario_key, liste);
		}
	}

	@Override
	protected void onCancelled()
	{
		if (listener != null)
			listener.onCancelled(scenario_key);
	}
}
