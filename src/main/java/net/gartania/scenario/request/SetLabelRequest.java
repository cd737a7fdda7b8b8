/*
 * Renames a scenario by sending its key and new label to the scenario client's setLabel, blocking
 * in execute or queued in executeAsync. Both paths require scenario_key and label, and both read
 * the session and site keys from Session at call time. Only executeAsync consults
 * Session.isDemo(). In a demo session, executeAsync calls handleDemoMessage and returns before any
 * network call. execute sends the request regardless of demo mode.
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

public class SetLabelRequest extends BaseRequest {
    public static RequestResponse execute(SetLabelArgs args) {
        // A null scenario_key or label returns an empty RequestResponse without any request.
        if (args != null
                && args.scenario_key != null
                && args.label != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().setLabel(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.label
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;
            try {
                // This call blocks. An IOException is printed and replaced by an empty
                // RequestResponse.
                requestResponse = getResponse(ScenarioSOAPResponseEnvelope.class, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                requestResponse = new RequestResponse<>();
            }
            return requestResponse;
        }

        return new RequestResponse();
    }

    public static void executeAsync(SetLabelArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(SetLabelArgs args, Callback callback) {
        if (args != null
                && args.scenario_key != null
                && args.label != null
        ) {
            // The demo check runs after validation. So invalid arguments in a demo session do
            // nothing at all rather than reaching handleDemoMessage.
            if (Session.getInstance().isDemo()) {
                handleDemoMessage(args, callback);
                return;
            }

            ServiceFactory.getScenarioClient().setLabel(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.label
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * The object is passed to handleDemoMessage or RequestCallback along with the callback.
     */
    public static class SetLabelArgs extends RequestArgs {
        public String scenario_key;
        public String label;

        public SetLabelArgs(String scenario_key, String label) {
            super();
            this.scenario_key = scenario_key;
            this.label = label;
        }
    }
}
