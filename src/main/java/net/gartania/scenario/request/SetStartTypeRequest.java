/*
 * Sets how a scenario starts by sending its key and a ScenarioStartTypeEnum to the scenario
 * client's setStartType. Both execute and executeAsync require only scenario_key and read the
 * session and site keys from Session when called. executeAsync checks Session.isDemo() first and,
 * in a demo session, calls handleDemoMessage instead of sending. execute has no such check.
 */
package net.gartania.scenario.request;

import data.Session;

import java.io.IOException;

import model.scenario.ScenarioStartTypeEnum;

import net.ServiceFactory;
import net.gartania.scenario.model.ScenarioSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;

public class SetStartTypeRequest extends BaseRequest {
    public static RequestResponse execute(SetStartTypeArgs args) {
        // start_type is not checked, so a null ScenarioStartTypeEnum is passed on. Only
        // scenario_key decides whether the call is made.
        if (args != null
                && args.scenario_key != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().setStartType(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.start_type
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

    public static void executeAsync(SetStartTypeArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(SetStartTypeArgs args, Callback callback) {
        if (args != null
                && args.scenario_key != null
        ) {
            // The demo check runs only after validation passes and ends the method before any
            // request is built or enqueued.
            if (Session.getInstance().isDemo()) {
                handleDemoMessage(args, callback);
                return;
            }

            ServiceFactory.getScenarioClient().setStartType(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.start_type
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * The object is passed to handleDemoMessage or RequestCallback together with the caller's
     * callback.
     */
    public static class SetStartTypeArgs extends RequestArgs {
        public String scenario_key;
        public ScenarioStartTypeEnum start_type;

        public SetStartTypeArgs(String scenario_key, ScenarioStartTypeEnum start_type) {
            super();
            this.scenario_key = scenario_key;
            this.start_type = start_type;
        }
    }
}
