/*
 * Creates a scenario with a given label through the scenario client, either blocking through
 * execute or queued through executeAsync. Both paths read the session, site and user keys from the
 * Session singleton when called. Label is the only argument the caller supplies.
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

public class AddScenarioRequest extends BaseRequest {
    public static RequestResponse execute(AddScenarioArgs args) {
        // A null label skips the network entirely and returns an empty RequestResponse.
        if (args != null
                && args.label != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().addScenario(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    Session.getInstance().getUserKey(),
                    args.label
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;

            try {
                // This call blocks. An IOException is printed and swapped for an empty
                // RequestResponse instead of being thrown.
                requestResponse = getResponse(ScenarioSOAPResponseEnvelope.class, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                requestResponse = new RequestResponse<>();
            }

            return requestResponse;
        }

        return new RequestResponse();
    }

    public static void executeAsync(AddScenarioArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(AddScenarioArgs args, Callback callback) {
        // With invalid arguments, no call is made and the callback is never invoked.
        if (args != null
                && args.label != null
        ) {
            ServiceFactory.getScenarioClient().addScenario(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    Session.getInstance().getUserKey(),
                    args.label
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * Holds the label sent to the service. The same object reaches RequestCallback in the async
     * path.
     */
    public static class AddScenarioArgs extends RequestArgs {
        public String label;

        public AddScenarioArgs(String label) {
            super();
            this.label = label;
        }
    }
}
