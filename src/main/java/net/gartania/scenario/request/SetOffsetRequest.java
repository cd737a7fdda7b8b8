/*
 * Sets a task's offset within a scenario through the scenario client's setOffset. It sends the
 * session and site keys from Session with the scenario key, task key and offset. execute blocks
 * and wraps the reply with getResponse. executeAsync enqueues the call with a RequestCallback
 * carrying the arguments and the callback.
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

public class SetOffsetRequest extends BaseRequest {
    public static RequestResponse execute(SetOffsetArgs args) {
        // offset is an int and is not checked. Any value, including 0 or a negative number, is
        // passed through unchanged.
        if (args != null
                && args.scenario_key != null
                && args.task_key != null
        ) {
            Call<ScenarioSOAPResponseEnvelope> call = ServiceFactory.getScenarioClient().setOffset(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.task_key,
                    args.offset
            );

            RequestResponse<ScenarioSOAPResponseEnvelope> requestResponse;
            try {
                // This call blocks. An IOException is printed and turned into an empty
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

    public static void executeAsync(SetOffsetArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(SetOffsetArgs args, Callback callback) {
        // If either key is null, nothing is enqueued and the callback is never invoked.
        if (args != null
                && args.scenario_key != null
                && args.task_key != null
        ) {
            ServiceFactory.getScenarioClient().setOffset(
                    Session.getInstance().getSessionKeyNotEmpty(),
                    Session.getInstance().getSiteKey(),
                    args.scenario_key,
                    args.task_key,
                    args.offset
            ).enqueue(new RequestCallback<>(ScenarioSOAPResponseEnvelope.class, args, callback));
        }
    }

    /**
     * The object is handed to RequestCallback, so the async reply can be matched to the task and
     * offset that were sent.
     */
    public static class SetOffsetArgs extends RequestArgs {
        public String scenario_key;
        public String task_key;
        public int offset;

        public SetOffsetArgs(String scenario_key, String task_key, int offset) {
            super();
            this.scenario_key = scenario_key;
            this.task_key = task_key;
            this.offset = offset;
        }
    }
}
