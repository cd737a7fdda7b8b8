/*
 * Runs one of the user's actions, identified by action_key, through the Action service, either
 * blocking or queued. Both paths validate the args first and, in demo mode, hand off to
 * handleDemoMessage without touching the network. Otherwise they read the session, site and user
 * keys from the Session singleton at call time and pass them with action_key to the client's
 * executeActionUser. Blocking failures and invalid args return an empty RequestResponse. Queued
 * replies go to a RequestCallback together with the args and the caller's callback.
 */
package net.gartania.action.request;

import data.Session;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.action.model.ActionSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;

/**
 * Méthode pour exécuter une Action d'un utilisateur
 */
public class ExecuteActionUserRequest extends BaseRequest {

    /**
     * Execute la requête bloquante
     * @param executeActionUserArgs Arguments envoyés à la requête
     * @return Réponse de la requête
     */
    public static RequestResponse execute(ExecuteActionUserArgs executeActionUserArgs)
    {
        // Without an action_key nothing happens, not even the demo handling.
        if(executeActionUserArgs != null && executeActionUserArgs.action_key != null)
        {
            if(Session.getInstance().isDemo())
            {
                // In demo mode the handler's response is returned as is, and no Session keys are
                // read.
                return handleDemoMessage(executeActionUserArgs);
            }

            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().executeActionUser(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), executeActionUserArgs.action_key);
            RequestResponse response;

            try
            {
                // The reply is parsed into the shared Action envelope, whose body reports this
                // operation through getExecuteActionUserValue.
                response = getResponse(ActionSOAPResponseEnvelope.class, request.execute());
            }
            catch (IOException e)
            {
                // An I/O failure is printed and turned into an empty RequestResponse, so the
                // caller only sees the failure through that response.
                e.printStackTrace();
                response = new RequestResponse();
            }

            return response;
        }

        return new RequestResponse();
    }


    /**
     * Execute la requête asynchrone callback null
     * @param executeActionUserArgs Arguments envoyés à la requête
     */
    public static void executeAsync(ExecuteActionUserArgs executeActionUserArgs)
    {
        // Same as the two-argument form with a null callback.
        executeAsync(executeActionUserArgs, null);
    }


    /**
     * Execute la requête asynchrone
     * @param executeActionUserArgs Arguments envoyés à la requête
     * @param requestCallback Méthode de callback
     */
    public static void executeAsync(ExecuteActionUserArgs executeActionUserArgs, final Callback requestCallback)
    {
        // Invalid args return silently, and the callback is never invoked in that case.
        if(executeActionUserArgs != null && executeActionUserArgs.action_key != null)
        {
            if(Session.getInstance().isDemo())
            {
                handleDemoMessage(executeActionUserArgs, requestCallback);
                // This return keeps the real request from also being queued after the demo
                // handler.
                return;
            }

            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().executeActionUser(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), executeActionUserArgs.action_key);
            // enqueue does not block; RequestCallback later receives the reply together with these
            // args.
            request.enqueue(new RequestCallback<>(ActionSOAPResponseEnvelope.class, executeActionUserArgs, requestCallback));
        }
    }

    public static class ExecuteActionUserArgs extends RequestArgs
    {
        /**
         * Public and mutable; it is read only when an execute method runs, not when the args are
         * built.
         */
        public String action_key;

        public ExecuteActionUserArgs(String action_key)
        {
            this.action_key = action_key;
        }

    }

}
