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
 * Méthode pour définir la donnée d'un device d'une Action
 */
public class SetDeviceActionDataRequest extends BaseRequest {

    /**
     * Execute la requête bloquante
     * @param setDeviceActionDataArgs Arguments envoyés à la requête
     * @return Réponse de la requête
     */
    public static RequestResponse execute(SetDeviceActionDataArgs setDeviceActionDataArgs)
    {
        // action_key and data are both required. There is no demo check here, so demo sessions
        // still reach the service.
        if(setDeviceActionDataArgs != null && setDeviceActionDataArgs.action_key != null && setDeviceActionDataArgs.data != null)
        {
            // Session and site keys are read from Session when the call is built; no user key is
            // sent.
            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().setDeviceActionData(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), setDeviceActionDataArgs.action_key, setDeviceActionDataArgs.data);
            RequestResponse response;

            try
            {
                response = getResponse(ActionSOAPResponseEnvelope.class, request.execute());
            }
            catch (IOException e)
            {
                // An I/O failure is only logged. The caller gets an empty RequestResponse, the
                // same as for invalid arguments.
                e.printStackTrace();
                response = new RequestResponse();
            }

            return response;
        }

        return new RequestResponse();
    }


    /**
     * Execute la requête asynchrone callback null
     * @param setDeviceActionDataArgs Arguments envoyés à la requête
     */
    public static void executeAsync(SetDeviceActionDataArgs setDeviceActionDataArgs)
    {
        executeAsync(setDeviceActionDataArgs, null);
    }


    /**
     * Execute la requête asynchrone
     * @param setDeviceActionDataArgs Arguments envoyés à la requête
     * @param requestCallback Méthode de callback
     */
    public static void executeAsync(SetDeviceActionDataArgs setDeviceActionDataArgs, final Callback requestCallback)
    {
        // Same checks as execute. With invalid arguments nothing is enqueued and the callback is
        // never invoked.
        if(setDeviceActionDataArgs != null && setDeviceActionDataArgs.action_key != null && setDeviceActionDataArgs.data != null)
        {
            Call<ActionSOAPResponseEnvelope> request = ServiceFactory.getActionClient().setDeviceActionData(Session.getInstance().getSessionKeyNotEmpty(), Session.getInstance().getSiteKey(), setDeviceActionDataArgs.action_key, setDeviceActionDataArgs.data);
            request.enqueue(new RequestCallback<>(ActionSOAPResponseEnvelope.class, setDeviceActionDataArgs, requestCallback));
        }
    }

    public static class SetDeviceActionDataArgs extends RequestArgs
    {

        public String action_key;

        public String data;

        public SetDeviceActionDataArgs(String action_key, String data)
        {
            this.action_key = action_key;
            this.data = data;
        }

    }

}
