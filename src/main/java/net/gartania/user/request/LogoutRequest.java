/*
 * Logs a session out through the user service, blocking or queued. It uses ServiceFactory's user
 * client unless another is passed in. Only the client and args are checked, so sessionKey is sent
 * even when it is null. The reply is parsed into a UserSOAPResponseEnvelope by BaseRequest.
 */
package net.gartania.user.request;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.user.model.UserSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;
import net.ixvito.UserService;

import retrofit2.Call;

public class LogoutRequest extends BaseRequest {

    public static RequestResponse execute(final LogoutArgs args) {
        return execute(ServiceFactory.getUserClient(), args);
    }

    public static RequestResponse execute(final UserService client, final LogoutArgs args) {
        // A null client or null args, or an IOException during the call, gives an empty response.
        if (client == null || args == null) {
            return new RequestResponse();
        }

        Call<UserSOAPResponseEnvelope> call = client.logout(args.sessionKey);

        RequestResponse response;
        try {
            response = getResponse(UserSOAPResponseEnvelope.class, call.execute());
        } catch (IOException e) {
            e.printStackTrace();
            response = new RequestResponse();
        }
        return response;
    }

    public static void executeAsync(final LogoutArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(final LogoutArgs args, final Callback callback) {
        executeAsync(ServiceFactory.getUserClient(),args, callback);
    }

    public static void executeAsync(final UserService client, final LogoutArgs args, final Callback callback) {
        // Unlike the login variant, this also checks the client. Either failure answers a non-null
        // callback with an empty response.
        if (client == null || args == null) {
            if (callback != null) {
                callback.onResponse(args,new RequestResponse());
            }
            return;
        }

        client.logout(args.sessionKey).enqueue(new RequestCallback<>(UserSOAPResponseEnvelope.class, args, callback));
    }

    public static class LogoutArgs extends RequestArgs {

        public String sessionKey;

        public LogoutArgs(String sessionKey) {
            this.sessionKey = sessionKey;
        }
    }
}
