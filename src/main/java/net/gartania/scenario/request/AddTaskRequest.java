/*
 * Adds a task to a scenario via the scenario client's addTask. It passes the session and site keys
 * from Session, plus the scenario key, action key and offset. execute blocks and wraps the reply
 * with getResponse. executeAsync enqueues the call with a RequestCallback that carries the
 * arguments and the callback.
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

public class AddTaskRequest extends BaseRequest {
    public static RequestResponse execute(AddTaskArgs args) {
        // offset is a primitive int, so it is always sent, and only the two keys are checked. A
        // null action_key, for example, returns an empty RequestResponse without making a request.
        if (args != null
                && args.scenario_key != null
                && args.action_key != null
                ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().addTask(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.action_key,
                    args.offset
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;
            try {
                // An IOException is printed and replaced by an empty RequestResponse.
                requestResponse = getResponse(ScenarioSOAPResponseEnvelope.class, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                requestResponse = new RequestResponse<>();
            }
            return requestResponse;
        }

        return new RequestResponse();
    }

    public static void executeAsync(AddTaskArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(AddTaskArgs args, Callback callback) {
        // The key checks match execute. If they fail, nothing is enqueued and the callback is
        // never called.
        if (args != null
                && args.scenario_key != null
                && args.action_key != null
                ) {
            ServiceFactory.getScenarioClient().addTask(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.action_key,
                    args.offset
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * The whole object is passed to RequestCallback, so the async handler sees the arguments that
     * produced the reply.
     */
    public static class AddTaskArgs extends RequestArgs {
        public String scenario_key;
        public String action_key;
        public int offset;

        public AddTaskArgs(String scenario_key, String action_key, int offset) {
            super();
            this.scenario_key = scenario_key;
            this.action_key = action_key;
            this.offset = offset;
        }
    }
}
