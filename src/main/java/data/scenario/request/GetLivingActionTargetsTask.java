/*
 * Runs GetLivingActionTargetsRequest for one living action and target type off the main thread,
 * then reports to a listener. doInBackground sends the request. On an invalid-session error, when
 * Session has site and user keys, it logs in, saves the new session key and sends a rebuilt
 * request. onResponse or onCancelled then receives the same clsid and target type the task was
 * built with, so one listener can serve several tasks.
 */
package data.scenario.request;

import android.os.AsyncTask;

import data.Session;

import java.util.List;

import model.action.ActionTargetTypeEnum;
import model.action.LivingActionTargetDescriptor;

import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import ws.WSError;

public class GetLivingActionTargetsTask extends AsyncTask<Void, Void, List<LivingActionTargetDescriptor>> 
{
	/**
	 * Read only when the task ends; with no listener set, the result is discarded.
	 */
	private OnGetLivingActionTargetsResponseListener listener;
	/**
	 * Both keys are kept for two uses: to rebuild the request after a relogin and to echo back to
	 * the listener.
	 */
	private String living_action_clsid;
	private ActionTargetTypeEnum target_type;
	
	public interface OnGetLivingActionTargetsResponseListener 
	{
		public void onResponse(String living_action_clsid, ActionTargetTypeEnum target_type, List<LivingActionTargetDescriptor> liste);
		public void onCancelled(String  living_action_clsid, ActionTargetTypeEnum target_type);
	}

	public void setOnGetLivingActionTargetsTaskResponseListener(OnGetLivingActionTargetsResponseListener listener)
	{
		this.listener = listener;
	}

	public GetLivingActionTargetsTask(String living_action_clsid, ActionTargetTypeEnum target_type) {
		super();
		this.living_action_clsid = living_action_clsid;
		this.target_type = target_type;
	}




	@Override
	protected List<LivingActionTargetDescriptor> doInBackground(Void... params) {
		GetLivingActionTargetsRequest request = new GetLivingActionTargetsRequest(living_action_clsid, target_type);
		request.execute();

		// Cancellation is checked after each blocking step so that a cancelled task does not go on
		// to log in or send again.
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
					// Stored before the retry is built, because GetLivingActionTargetsRequest
					// takes the session key from Session in its constructor.
					Session.getInstance().setSessionKey(response.getValue());

					// On verifie que la tache n'a pas ete annulee 
					if (isCancelled())
						return null;

					// On refait une requete avec la nouvelle clé de session
					request = new GetLivingActionTargetsRequest(living_action_clsid, target_type);
					request.execute();
				}
			}
		}

		// Holds the retry's results when the relogin succeeded, and otherwise the first request's.
		return request.getResults();
	}

	@Override
	protected void onPostExecute(List<LivingActionTargetDescriptor> liste) 
	{
		if (listener != null) {
			// Runs on the main thread; AsyncTask skips it when the task was cancelled and calls
			// onCancelled instead.
			listener.onResponse(living_action_clsid, target_type, liste);
		}
	}

	@Override
	protected void onCancelled() 
	{
		if (listener != null) {
			listener.onCancelled(living_action_clsid, target_type);
		}
	}
}
