/*
 * Sends the add-living-action call to the scenario service, either blocking through execute or
 * queued through executeAsync. Both paths check the same required arguments and read the session
 * and site keys from the Session singleton at call time. They wrap those keys with the arguments
 * in an AddScenarioLivingActionSOAPRequestEnvelope. The blocking path turns the reply into a
 * RequestResponse via getResponse. The queued path hands the reply to a RequestCallback that
 * carries the arguments and the caller's callback.
 */
package net.gartania.scenario.request;

import data.Session;

import java.io.IOException;
import java.util.List;

import net.ServiceFactory;
import net.gartania.scenario.model.AddScenarioLivingActionSOAPRequestEnvelope;
import net.gartania.scenario.model.ScenarioSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;

public class AddScenarioLivingActionRequest extends BaseRequest {
    public static RequestResponse execute(AddScenarioLivingActionArgs args) {
        // data and offset are not checked, so data may go into the envelope as null. If
        // target_keys is null, for example, no call is made and an empty RequestResponse comes
        // back.
        if (args != null
                && args.scenario_key != null
                && args.living_action_clsid != null
                && args.target_keys != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().addScenarioLivingAction(
                    new AddScenarioLivingActionSOAPRequestEnvelope(
                            Session.getInstance().getSessionKeyNotEmpty(),
                            Session.getInstance().getSiteKey(),
                            args.scenario_key,
                            args.living_action_clsid,
                            args.target_keys,
                            args.data,
                            args.offset
                    )
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;
            try {
                // call.execute() blocks the current thread until the reply arrives. An IOException
                // is printed and replaced by an empty RequestResponse, so the exception never
                // reaches the caller.
                requestResponse = getResponse(ScenarioSOAPResponseEnvelope.class, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                requestResponse = new RequestResponse<>();
            }
            return requestResponse;
        }

        return new RequestResponse();
    }

    public static void executeAsync(AddScenarioLivingActionArgs args) {
        // This variant sends without a caller callback and passes null in its place.
        AddScenarioLivingActionRequest.executeAsync(args, null);
    }

    public static void executeAsync(AddScenarioLivingActionArgs args, Callback callback) {
        // If validation fails here, the method returns silently: nothing is enqueued and the
        // callback is never invoked.
        if (args != null
                && args.scenario_key != null
                && args.living_action_clsid != null
                && args.target_keys != null
        ) {
            ServiceFactory.getScenarioClient().addScenarioLivingAction(
                    new AddScenarioLivingActionSOAPRequestEnvelope(
                            Session.getInstance().getSessionKeyNotEmpty(),
                            Session.getInstance().getSiteKey(),
                            args.scenario_key,
                            args.living_action_clsid,
                            args.target_keys,
                            args.data,
                            args.offset
                    )
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }


    /**
     * The same instance is also passed to RequestCallback, so the async handler receives the
     * arguments that produced the reply.
     */
    public static class AddScenarioLivingActionArgs extends RequestArgs {
        public String scenario_key;
        public String living_action_clsid;
        public List<String> target_keys;
        public String data;
        public int offset;

        public AddScenarioLivingActionArgs(
                String scenario_key,
                String living_action_clsid,
                List<String> target_keys,
                String data,
                int offset) {
            super();
            this.scenario_key = scenario_key;
            this.living_action_clsid = living_action_clsid;
            this.target_keys = target_keys;
            this.data = data;
            this.offset = offset;
        }
    }

}
