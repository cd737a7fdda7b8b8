/*
 * Assigns an action to a scenario task through the scenario client's setAction. It sends the
 * session and site keys from Session with the scenario, task and action keys. execute blocks and
 * wraps the reply with getResponse. executeAsync enqueues the call with a RequestCallback holding
 * the arguments and the callback.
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

public class SetActionRequest extends BaseRequest{
    public static RequestResponse execute(SetActionArgs args) {
        // action_key is not checked and may be sent as null. Only scenario_key and task_key decide
        // whether the call is made.
        if (args != null
                && args.scenario_key != null
                && args.task_key != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().setAction(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.task_key,
                    args.action_key
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;
            try {
                // This call blocks. An IOException is printed and becomes an empty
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

    public static void executeAsync(SetActionArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(SetActionArgs args, Callback callback) {
        // There is no demo-mode check here. If validation fails, nothing is enqueued and the
        // callback is never called.
        if (args != null
                && args.scenario_key != null
                && args.task_key != null
        ) {
            ServiceFactory.getScenarioClient().setAction(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.task_key,
                    args.action_key
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * The same instance reaches RequestCallback, so the async handler sees the keys that were
     * sent.
     */
    public static class SetActionArgs extends RequestArgs {
        public String scenario_key;
        public String task_key;
        public String action_key;

        public SetActionArgs(String scenario_key, String task_key, String action_key) {
            super();
            this.scenario_key = scenario_key;
            this.task_key = task_key;
            this.action_key = action_key;
        }
    }
}
