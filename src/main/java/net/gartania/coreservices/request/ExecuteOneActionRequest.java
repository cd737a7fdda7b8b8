/*
 * Sends one action request to the core-services SOAP client, either blocking or queued, and wraps
 * the reply in a RequestResponse. Arguments travel in ExecuteOneActionArgs; the Session singleton
 * supplies session, site and user keys, and a non-null password switches the call to the password
 * variant. Invalid arguments short-circuit to an empty RequestResponse, demo sessions are diverted
 * before any client is built, and transport failures are caught and also turned into an empty
 * response.
 */
package net.gartania.coreservices.request;

import data.Session;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.coreservices.model.CoreServicesSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;
import net.ixvito.CoreServicesService;

import retrofit2.Call;

public class ExecuteOneActionRequest extends BaseRequest {

    /**
     * Each constructor leaves prop_numr at 0 and descriptor at null unless given; password stays
     * null unless the five-argument constructor or setPassword sets it.
     */
    public static class ExecuteOneActionArgs extends RequestArgs {
        public String target_key;
        public String prop_clsid;
        public int prop_numr;
        public String action_clsid;
        public String descriptor;
        public String password;

        public ExecuteOneActionArgs(String targetKey, String propCLSID, String actionCLSID) {
            this.action_clsid = actionCLSID;
            this.prop_clsid = propCLSID;
            this.descriptor = null;
            this.target_key = targetKey;
            this.prop_numr = 0;
        }

        public ExecuteOneActionArgs(String targetKey, String propCLSID, String actionCLSID, int propNumr) {
            this.action_clsid = actionCLSID;
            this.prop_clsid = propCLSID;
            this.descriptor = null;
            this.target_key = targetKey;
            this.prop_numr = propNumr;
        }

        public ExecuteOneActionArgs(String targetKey, String propCLSID, String actionCLSID, String descriptor) {
            this.action_clsid = actionCLSID;
            this.prop_clsid = propCLSID;
            this.descriptor = descriptor;
            this.target_key = targetKey;
            this.prop_numr = 0;
        }

        public ExecuteOneActionArgs(String targetKey, String propCLSID, String actionCLSID, int propNumr, String descriptor) {
            this.action_clsid = actionCLSID;
            this.prop_clsid = propCLSID;
            this.descriptor = descriptor;
            this.target_key = targetKey;
            this.prop_numr = propNumr;
        }

        /**
         * The only constructor taking a password; a non-null value makes both Session-based paths
         * call executeOneActionPass.
         */
        public ExecuteOneActionArgs(String targetKey, String propCLSID, String actionCLSID, String descriptor, String pass) {
            this.action_clsid = actionCLSID;
            this.prop_clsid = propCLSID;
            this.descriptor = descriptor;
            this.target_key = targetKey;
            this.prop_numr = 0;
            this.password = pass;
        }

        public void setPassword(String password) {
            this.password = password;
        }

    }

    public static RequestResponse execute(ExecuteOneActionArgs args) {
        // prop_clsid and descriptor may be null and are passed through as is; only action_clsid
        // and target_key are required.
        if (args == null || args.action_clsid == null || args.target_key == null) {
            return new RequestResponse();
        }

        // Checked before any client call is built, so a demo session sends nothing over the
        // network here.
        if (Session.getInstance().isDemo()) {
            return handleDemoMessage(args);
        }

        Call<CoreServicesSOAPResponseEnvelope> call;

        // Example: args with password "1234" go to executeOneActionPass with nine arguments; the
        // same args without a password go to executeOneAction with eight.
        if (args.password != null) {

            call = ServiceFactory.getCoreServicesClient().executeOneActionPass(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    Session.getInstance().getUserKey(),
                    args.target_key,
                    args.prop_clsid,
                    args.action_clsid,
                    args.prop_numr,
                    args.descriptor,
                    args.password);
        } else {
            call = ServiceFactory.getCoreServicesClient().executeOneAction(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    Session.getInstance().getUserKey(),
                    args.target_key,
                    args.prop_clsid,
                    args.action_clsid,
                    args.prop_numr,
                    args.descriptor);
        }

        RequestResponse response;

        // call.execute() blocks the calling thread until the server answers or the transport
        // fails.
        try {
            response = getResponse(CoreServicesSOAPResponseEnvelope.class, call.execute());
        } catch (IOException e) {
            e.printStackTrace();
            response = new RequestResponse();
        }

        return response;
    }

    /**
     * Uses the supplied service and keys instead of ServiceFactory and Session, skips the demo
     * check, and always builds executeOneAction, so args.password is not sent on this path.
     */
    public static RequestResponse execute(CoreServicesService service, ExecuteOneActionArgs args, String sessionKey, String siteKey, String userKey) {
        if (service == null || args == null || args.action_clsid == null || args.target_key == null) {
            return new RequestResponse();
        }

        Call<CoreServicesSOAPResponseEnvelope> call = service.executeOneAction(
                sessionKey,
                siteKey,
                userKey,
                args.target_key,
                args.prop_clsid,
                args.action_clsid,
                args.prop_numr,
                args.descriptor);

        RequestResponse response;

        try {
            response = getResponse(CoreServicesSOAPResponseEnvelope.class, call.execute());
        } catch (IOException e) {
            e.printStackTrace();
            response = new RequestResponse();
        }

        return response;
    }

    public static void executeAsync(ExecuteOneActionArgs args) {
        executeAsync(args, null);
    }

    /**
     * Invalid arguments return at once without invoking the callback.
     */
    public static void executeAsync(ExecuteOneActionArgs args, BaseRequest.Callback callback) {
        if (args == null || args.action_clsid == null || args.target_key == null) {
            return;
        }

        // Demo handling receives the callback so it can answer it without a network call being
        // made here.
        if (Session.getInstance().isDemo()) {
            handleDemoMessage(args, callback);
            return;
        }

        Call<CoreServicesSOAPResponseEnvelope> call;

        if (args.password != null) {

            call = ServiceFactory.getCoreServicesClient().executeOneActionPass(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    Session.getInstance().getUserKey(),
                    args.target_key,
                    args.prop_clsid,
                    args.action_clsid,
                    args.prop_numr,
                    args.descriptor,
                    args.password);
        } else {
            call = ServiceFactory.getCoreServicesClient().executeOneAction(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    Session.getInstance().getUserKey(),
                    args.target_key,
                    args.prop_clsid,
                    args.action_clsid,
                    args.prop_numr,
                    args.descriptor);
        }

        // enqueue returns at once; Retrofit later delivers the result to a RequestCallback built
        // with the envelope class, args and callback, which is null when reached through the
        // one-argument overload.
        call.enqueue(new RequestCallback<>(CoreServicesSOAPResponseEnvelope.class, args, callback));
    }

}
