/*
 * Logs a user in through the user service, with blocking and queued variants. Both use
 * ServiceFactory's user client by default but accept any UserService. site_key and user_key are
 * required, and password is passed on as it is, even when null. The reply is parsed into a
 * UserSOAPResponseEnvelope by BaseRequest.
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

public class LoginRequest extends BaseRequest {

    public static RequestResponse execute(final LoginArgs args) {
        return execute(ServiceFactory.getUserClient(), args);
    }

    public static RequestResponse execute(final UserService client,final LoginArgs args) {
        // A null client or a missing key gives an empty response. An IOException is printed and
        // also gives an empty response.
        if (client==null || args == null || args.site_key == null || args.user_key == null) {
            return new RequestResponse();
        }

        Call<UserSOAPResponseEnvelope> call = client.Login(args.site_key, args.user_key, args.password);

        RequestResponse response;
        try {
            response = getResponse(UserSOAPResponseEnvelope.class, call.execute());
        } catch (IOException e) {
            e.printStackTrace();
            response = new RequestResponse();
        }
        return response;
    }

    public static void executeAsync(final LoginArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(final LoginArgs args, final Callback callback) {
       executeAsync(ServiceFactory.getUserClient(),args, callback);
    }

    public static void executeAsync(final UserService client,final LoginArgs args, final Callback callback) {
        // Invalid args are reported to a non-null callback with an empty response, so a waiting
        // caller still gets a reply.
        if (args == null || args.site_key == null || args.user_key == null) {
            if(callback!=null){
                callback.onResponse(args,new RequestResponse());
            }
            return;
        }
        // Only the args are checked here, not the client.
        client.Login(args.site_key, args.user_key, args.password).enqueue(new RequestCallback<>(UserSOAPResponseEnvelope.class, args, callback));
    }

    public static class LoginArgs extends RequestArgs {

        public String site_key;
        public String user_key;
        public String password;

        public LoginArgs(final String site_key, final String user_key, final String password) {
            this.site_key = site_key;
            this.user_key = user_key;
            this.password = password;
        }
    }
}
