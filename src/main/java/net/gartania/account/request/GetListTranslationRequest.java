/*
 * Sends a blocking call to the Account client's listTranslation operation for one langClsid and
 * wraps the outcome in a RequestResponse. The args object carries langClsid and an optional url,
 * which is handed to ServiceFactory.getAccountClient to obtain the client. Invalid arguments and
 * I/O failures both produce an empty RequestResponse instead of an exception.
 */
package net.gartania.account.request;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.account.model.AccountSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;

/**
 * Méthode pour récupérer la liste des traductions
 */
public class GetListTranslationRequest extends BaseRequest {

    /**
     * Execute la requête bloquante
     * @param getListTranslationArgs Arguments envoyés à la requête
     * @return Réponse de la requête
     */
    public static RequestResponse execute(GetListTranslationArgs getListTranslationArgs)
    {
        // With no langClsid no call is made, and the caller gets the same empty RequestResponse as
        // on a network failure.
        if(getListTranslationArgs != null && getListTranslationArgs.langClsid != null)
        {
            Call<AccountSOAPResponseEnvelope> request = ServiceFactory.getAccountClient(getListTranslationArgs.url).listTranslation(getListTranslationArgs.langClsid);
            RequestResponse response;

            try
            {
                response = getResponse(AccountSOAPResponseEnvelope.class, RequestResponse.class, request.execute());
            }
            catch (IOException e)
            {
                // The exception is only printed, so callers must inspect the returned
                // RequestResponse to detect the failure.
                e.printStackTrace();
                response = new RequestResponse();
            }

            return response;
        }

        return new RequestResponse();
    }

    public static class GetListTranslationArgs extends RequestArgs
    {

        public String langClsid;

        public String url;

        /**
         * Leaves url null, and that null is passed unchanged to ServiceFactory.getAccountClient.
         */
        public GetListTranslationArgs(String langClsid)
        {
            this.langClsid = langClsid;
            this.url = null;
        }

        public GetListTranslationArgs(String url, String langClsid)
        {
            this.langClsid = langClsid;
            this.url = url;
        }

    }

}
