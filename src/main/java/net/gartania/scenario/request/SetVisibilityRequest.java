/*
 * Sends a request that sets a scenario's visibility flag on the scenario service, either blocking
 * through execute or queued through executeAsync. Both paths build the same call from the current
 * session key plus the args' scenario_key and visible flag. Both skip the network when args or
 * scenario_key is null.
 */
package net.gartania.scenario.request;

import data.Session;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.scenario.model.ScenarioSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;

public class SetVisibilityRequest extends BaseRequest {

    public static RequestResponse execute(final SetVisibilityArgs args) {
        // Null args or a null scenario_key give an empty RequestResponse. An IOException from the
        // blocking call also gives an empty response, after its stack trace is printed.
        if (args != null && args.scenario_key != null) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().setVisibility(Session.getInstance().getSessionKeyNotEmpty(), args.scenario_key, args.visible);

            RequestResponse response;
            try {
                response = getResponse(ScenarioSOAPResponseEnvelope.class, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                response = new RequestResponse();
            }
            return response;
        }
        return new RequestResponse();
    }

    public static void executeAsync(final SetVisibilityArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(final SetVisibilityArgs args, final Callback callback) {
        // Unlike the blocking path, invalid args return without calling the callback, so a caller
        // waiting on it gets no reply.
        if (args == null || args.scenario_key == null) {
            return;
        }

        // The envelope class tells BaseRequest's RequestCallback what type to parse the SOAP reply
        // into.
        ServiceFactory.getScenarioClient().setVisibility(Session.getInstance().getSessionKeyNotEmpty(), args.scenario_key, args.visible).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
    }

    public static class SetVisibilityArgs extends RequestArgs {

        public String scenario_key;
        public boolean visible;

        public SetVisibilityArgs(final String scenario_key, boolean visible) {
            this.scenario_key = scenario_key;
            this.visible = visible;
        }
    }
}
