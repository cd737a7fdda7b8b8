/*
 * Deletes a scenario by key through the scenario client, either blocking via execute or queued via
 * executeAsync. The session and site keys come from the Session singleton at call time.
 * scenario_key is the only argument.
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

public class DeleteScenarioRequest extends BaseRequest {
    public static RequestResponse execute(DeleteScenarioArgs args) {
        // A null args or scenario_key returns an empty RequestResponse without any network call.
        if (args != null
                && args.scenario_key != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().deleteScenario(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;
            try {
                // This call blocks until the reply arrives. An IOException is printed and turned
                // into an empty RequestResponse.
                requestResponse = getResponse(ScenarioSOAPResponseEnvelope.class, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                requestResponse = new RequestResponse<>();
            }
            return requestResponse;
        }

        return new RequestResponse();
    }

    public static void executeAsync(DeleteScenarioArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(DeleteScenarioArgs args, Callback callback) {
        // When args or scenario_key is null, this overload does nothing, so a supplied callback is
        // never invoked.
        if (args != null
                && args.scenario_key != null
        ) {
            ServiceFactory.getScenarioClient().deleteScenario(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * The object is also handed to RequestCallback, which ties the async reply to the requested
     * scenario key.
     */
    public static class DeleteScenarioArgs extends RequestArgs {
        public String scenario_key;

        public DeleteScenarioArgs(String scenario_key) {
            super();
            this.scenario_key = scenario_key;
        }
    }
}
