/*
 * Receives demo-mode request arguments from BaseRequest and routes them by runtime type to the
 * subclass hooks. processDemoData separately builds the demo responses that
 * BaseRequest.processDemoData returns.
 */
package net.rentarex;

import android.os.Handler;
import android.os.Message;

import net.gartania.action.request.ExecuteActionUserListRequest;
import net.gartania.action.request.ExecuteActionUserRequest;
import net.gartania.coreservices.request.ExecuteOneActionRequest;

public abstract class DemoActionDataHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
        // Only the three argument types below are dispatched, and any other message object is
        // ignored. Exceptions thrown by a hook are printed and swallowed, so the direct callers in
        // BaseRequest never see them.
        try {
            if (message.obj instanceof ExecuteOneActionRequest.ExecuteOneActionArgs) {
                ProcessDemoActionData((ExecuteOneActionRequest.ExecuteOneActionArgs) message.obj);
            } else if (message.obj instanceof ExecuteActionUserRequest.ExecuteActionUserArgs) {
                ProcessDemoActionData((ExecuteActionUserRequest.ExecuteActionUserArgs) message.obj);
            } else if (message.obj instanceof ExecuteActionUserListRequest.ExecuteActionUserListArgs){
                ProcessDemoActionData((ExecuteActionUserListRequest.ExecuteActionUserListArgs) message.obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast above selects each overload, so a subclass must implement all three.
     */
    protected abstract void ProcessDemoActionData(ExecuteOneActionRequest.ExecuteOneActionArgs args);

    protected abstract void ProcessDemoActionData(ExecuteActionUserRequest.ExecuteActionUserArgs args);

    protected abstract void ProcessDemoActionData(ExecuteActionUserListRequest.ExecuteActionUserListArgs args);

    protected abstract RequestResponse processDemoData(RequestArgs args);
}
