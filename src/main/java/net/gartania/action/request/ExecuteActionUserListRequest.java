/*
 * Runs a list of the user's actions through the Action service, either blocking or queued. Both
 * paths require a non-null action list. In demo mode they skip the network and delegate to
 * handleDemoMessage. Otherwise the session, site and user keys are read from Session and, together
 * with the list, packed into an ExecuteActionUserListSOAPRequestEnvelope passed to the client. The
 * single-action request instead passes its keys as separate parameters. Blocking failures become
 * an empty RequestResponse, and queued replies go to a RequestCallback.
 */
package net.gartania.action.request;

import data.Session;

import java.io.IOException;
import java.util.List;

import net.ServiceFactory;
import net.gartania.action.model.ActionSOAPResponseEnvelope;
import net.gartania.action.model.ExecuteActionUserListSOAPRequestEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;

/**
 * Méthode pour exécuter une liste d'Actions d'un utilisateur
 */
public class ExecuteActionUserListRequest extends BaseRequest {

    /**
     * Execute la requête bloquante
     * @param executeActionUserListArgs Arguments envoyés à la requête
     * @return Réponse de la requête
     */
    public static RequestResponse execute(ExecuteActionUserListArgs executeActionUserListArgs)
    {
        // Only null is rejected: an empty list passes this check and is still sent.
        if(executeActionUserListArgs != null && executeActionUserListArgs.actions != null)
        {
            // The demo check comes after argument validation, so invalid args in demo mode also
            // get an empty RequestResponse, not a demo reply.
            if(Session.getInstance().isDemo())
            {
                return handleDemoMessage(executeActionUserListArgs);
            }

            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().executeActionUserList(new ExecuteActionUserListSOAPRequestEnvelope(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), executeActionUserListArgs.actions));
            RequestResponse response;

            try
            {
                // The reply is parsed against the shared Action envelope, whose body exposes the
                // ExecuteActionUserList result among the other operations.
                response = getResponse(ActionSOAPResponseEnvelope.class, request.execute());
            }
            catch (IOException e)
            {
                // The exception is only printed, and an empty RequestResponse stands in for the
                // result.
                e.printStackTrace();
                response = new RequestResponse();
            }

            return response;
        }

        return new RequestResponse();
    }


    /**
     * Execute la requête asynchrone callback null
     * @param executeActionUserListArgs Arguments envoyés à la requête
     */
    public static void executeAsync(ExecuteActionUserListArgs executeActionUserListArgs)
    {
        // Delegates with a null callback for fire-and-forget use.
        executeAsync(executeActionUserListArgs, null);
    }


    /**
     * Execute la requête asynchrone
     * @param executeActionUserListArgs Arguments envoyés à la requête
     * @param requestCallback Méthode de callback
     */
    public static void executeAsync(ExecuteActionUserListArgs executeActionUserListArgs, final Callback requestCallback)
    {
        // Invalid arguments return without queuing anything and without calling the callback.
        if(executeActionUserListArgs != null && executeActionUserListArgs.actions != null)
        {
            if(Session.getInstance().isDemo())
            {
                // The demo handler receives the caller's callback, so the caller is still answered
                // without any network call.
                handleDemoMessage(executeActionUserListArgs, requestCallback);
                // This return stops the real request below from being queued as well in demo mode.
                return;
            }

            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().executeActionUserList(new ExecuteActionUserListSOAPRequestEnvelope(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), Session.getInstance().getUserKey(), executeActionUserListArgs.actions));
            // enqueue returns immediately, and RequestCallback later receives the reply along with
            // these args.
            request.enqueue(new RequestCallback<>(ActionSOAPResponseEnvelope.class, executeActionUserListArgs, requestCallback));
        }
    }

    public static class ExecuteActionUserListArgs extends RequestArgs
    {

        /**
         * A null list makes both execute paths skip the request.
         */
        public List<String> actions;

        public ExecuteActionUserListArgs(List<String> actions)
        {
            this.actions = actions;
        }

    }

}
