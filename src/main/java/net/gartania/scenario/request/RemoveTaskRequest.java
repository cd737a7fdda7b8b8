/*
 * Removes a task from a scenario through the scenario client's removeTask, either blocking via
 * execute or queued via executeAsync. Both paths take the session and site keys from the Session
 * singleton when called. They also need both the scenario key and the task key.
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

public class RemoveTaskRequest extends BaseRequest {
    public static RequestResponse execute(RemoveTaskArgs args) {
        // Both keys are required. For example, scenario_key set but task_key null yields an empty
        // RequestResponse and no request.
        if (args != null
                && args.scenario_key != null
                && args.task_key != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().removeTask(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.task_key
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;
            try {
                // This call blocks. An IOException is printed and swapped for an empty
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

    public static void executeAsync(RemoveTaskArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(RemoveTaskArgs args, Callback callback) {
        // If either key is null, nothing is enqueued and the callback is never called.
        if (args != null
                && args.scenario_key != null
                && args.task_key != null
        ) {
            ServiceFactory.getScenarioClient().removeTask(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.task_key
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * The object is given to RequestCallback, so the async reply stays paired with the scenario
     * and task keys sent.
     */
    public static class RemoveTaskArgs extends RequestArgs {
        public String scenario_key;
        public String task_key;

        public RemoveTaskArgs(String scenario_key, String task_key) {
            super();
            this.scenario_key = scenario_key;
            this.task_key = task_key;
        }
    }
}
