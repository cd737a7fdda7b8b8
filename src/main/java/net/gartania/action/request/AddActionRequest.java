/*
 * Adds an Action through the Action service, either blocking or queued. Both paths check the same
 * required arguments and read the session and site keys from the Session singleton at call time.
 * Those keys are passed to the action client's addAction together with label, action_clsid,
 * target_key, prop_clsid and target_type. The blocking path converts the HTTP reply with
 * getResponse and returns an empty RequestResponse on invalid arguments or I/O errors. The queued
 * path hands the reply to a RequestCallback together with the args and the caller's callback.
 */
package net.gartania.action.request;

import data.Session;

import java.io.IOException;

import model.action.ActionTargetTypeEnum;

import net.ServiceFactory;
import net.gartania.action.model.ActionSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;

/**
 * Méthode pour ajouter une Action
 */
public class AddActionRequest extends BaseRequest {


    /**
     * Execute la requête bloquante
     * @param addActionArgs Arguments envoyés à la requête
     * @return Réponse de la requête
     */
    public static RequestResponse execute(AddActionArgs addActionArgs)
    {
        // prop_clsid is the only argument allowed to be null; if any other one is missing, no call
        // is made.
        if(addActionArgs != null && addActionArgs.label != null && addActionArgs.action_clsid != null && addActionArgs.target_key != null && addActionArgs.target_type != null)
        {
            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().addAction(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), addActionArgs.label, addActionArgs.action_clsid, addActionArgs.target_key, addActionArgs.prop_clsid, addActionArgs.target_type);
            RequestResponse response;

            try
            {
                // getResponse receives the envelope class so it can turn the raw HTTP reply into a
                // RequestResponse.
                response = getResponse(ActionSOAPResponseEnvelope.class, request.execute());
            }
            catch (IOException e)
            {
                // The I/O failure is only printed and replaced by an empty RequestResponse, so the
                // exception never reaches the caller.
                e.printStackTrace();
                response = new RequestResponse();
            }

            return response;
        }

        // Invalid arguments return a fresh empty RequestResponse, the same value as a network
        // failure.
        return new RequestResponse();
    }


    /**
     * Execute la requête asynchrone callback null
     * @param addActionArgs Arguments envoyés à la requête
     */
    public static void executeAsync(AddActionArgs addActionArgs)
    {
        // Delegates with a null callback for callers that do not need the result.
        executeAsync(addActionArgs, null);
    }


    /**
     * Execute la requête asynchrone
     * @param addActionArgs Arguments envoyés à la requête
     * @param requestCallback Méthode de callback
     */
    public static void executeAsync(AddActionArgs addActionArgs, final Callback requestCallback)
    {
        // Invalid arguments return silently: nothing is queued and the callback is never invoked,
        // so a caller waiting on it must validate the args itself.
        if(addActionArgs != null && addActionArgs.label != null && addActionArgs.action_clsid != null && addActionArgs.target_key != null && addActionArgs.target_type != null)
        {
            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().addAction(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), addActionArgs.label, addActionArgs.action_clsid, addActionArgs.target_key, addActionArgs.prop_clsid, addActionArgs.target_type);
            // enqueue returns at once. The args travel with the callback so the reply can be
            // matched to the request that produced it.
            request.enqueue(new RequestCallback<>(ActionSOAPResponseEnvelope.class, addActionArgs, requestCallback));
        }
    }

    /**
     * Public mutable fields are read directly by both execute paths, so changing them between
     * building the args and calling execute changes what is sent.
     */
    public static class AddActionArgs extends RequestArgs
    {

        public String label;

        public String action_clsid;

        public String target_key;

        public String prop_clsid;

        public ActionTargetTypeEnum target_type;

        public AddActionArgs(String label, String action_clsid, String target_key, String prop_clsid, ActionTargetTypeEnum target_type)
        {
            this.label = label;
            this.action_clsid = action_clsid;
            this.target_key = target_key;
            this.prop_clsid = prop_clsid;
            this.target_type = target_type;
        }

    }

}
