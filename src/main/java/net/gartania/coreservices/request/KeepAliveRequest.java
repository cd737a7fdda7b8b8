/*
 * Sends a keep-alive for a session key to the core-services SOAP client, either blocking or
 * queued. Overloads without a service take the client from ServiceFactory, and a null service or
 * null args produces an empty RequestResponse instead of a call.
 */
package net.gartania.coreservices.request;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.coreservices.model.CoreServicesSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;
import net.ixvito.CoreServicesService;

import retrofit2.Call;

public class KeepAliveRequest extends BaseRequest {

    public static class KeepAliveArgs extends RequestArgs {
        public String sessionKey;

        public KeepAliveArgs(String sessionKey) {
            this.sessionKey = sessionKey;
        }
    }

    public static RequestResponse execute(KeepAliveArgs args) {
        return execute(ServiceFactory.getCoreServicesClient(), args);
    }

    public static RequestResponse execute(CoreServicesService service, KeepAliveArgs args) {
        if (service == null || args == null) {
            return new RequestResponse();
        }

        Call<CoreServicesSOAPResponseEnvelope> call = service.keepAlive(args.sessionKey);
        RequestResponse response;

        try {
            // call.execute() blocks until the server replies; getResponse reads the body as a
            // CoreServicesSOAPResponseEnvelope.
            response = getResponse(CoreServicesSOAPResponseEnvelope.class, call.execute());
        } catch (IOException e) {
            // A transport IOException is logged and converted into an empty RequestResponse rather
            // than thrown.
            e.printStackTrace();
            response = new RequestResponse();
        }

        return response;
    }

    public static void executeAsync(KeepAliveArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(KeepAliveArgs args, BaseRequest.Callback callback) {
        executeAsync(ServiceFactory.getCoreServicesClient(), args, callback);
    }

    public static void executeAsync(CoreServicesService service, KeepAliveArgs args, BaseRequest.Callback callback) {
        // Unlike the action request, the callback still hears back here: it receives the args,
        // possibly null, with an empty RequestResponse.
        if (service == null || args == null) {
            if (callback != null) {
                callback.onResponse(args, new RequestResponse());
            }
            return;
        }

        // args.sessionKey is passed as given, even when null; enqueue returns immediately and the
        // result arrives through the RequestCallback.
        service.keepAlive(args.sessionKey).enqueue(new RequestCallback<>(CoreServicesSOAPResponseEnvelope.class, args, callback));
    }
}
