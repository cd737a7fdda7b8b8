/*
 * Binds the body of a scenario service reply, where any of eleven operation responses may appear,
 * and reduces it to typed results. Each response field is optional, so those whose elements are
 * absent stay null. For each operation a raw getter returns the parsed object, and a value getter
 * reduces it: flag operations to a boolean that is false when parts are missing, add operations to
 * the returned string. isSuccessful combines these values with the base class check.
 */
package net.gartania.scenario.model;

import net.welrolor.SOAPBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Body", strict = false)
@NamespaceList
        ({
                @Namespace(reference = "http://CoreServices.ws.domobox.com/", prefix = "ns1"),

                @Namespace(reference = "http://CoreServices.ws.domobox.com/", prefix = "ns2")
        })
public class ScenarioSOAPResponseBody extends SOAPBody {
	@Element(name = "SetLabelResponse", required = false)
	private SetLabelSOAPResponseData mSetLabelResponse;

	@Element(name = "SetStartTypeResponse", required = false)
	private SetStartTypeSOAPResponseData mSetStartTypeResponse;

	@Element(name = "SetOffsetResponse", required = false)
	private SetOffsetSOAPResponseData mSetOffsetResponse;

	@Element(name = "SetOrderResponse", required = false)
	private SetOrderSOAPResponseData mSetOrderResponse;

	@Element(name = "RemoveTaskResponse", required = false)
	private RemoveTaskSOAPResponseData mRemoveTaskResponse;

	@Element(name = "SetActionResponse", required = false)
	private SetActionSOAPResponseData mSetActionResponse;

	@Element(name = "AddTaskResponse", required = false)
	private AddTaskSOAPResponseData mAddTaskResponse;

	@Element(name = "AddScenarioResponse", required = false)
	private AddScenarioSOAPResponseData mAddScenarioResponse;

	@Element(name = "DeleteScenarioResponse", required = false)
	private DeleteScenarioSOAPResponseData mDeleteScenarioResponse;

	@Element(name = "SetVisibilityResponse", required = false)
	private SetVisibilitySOAPResponseData mSetVisibilityResponse;

	@Element(name = "AddScenarioLivingActionResponse", required = false)
	private AddScenarioLivingActionSOAPResponseData mAddScenarioLivingActionResponse;

	public SetLabelSOAPResponseData getSetLabelResponse() {
		return mSetLabelResponse;
	}

	// Checks the object and then its Boolean before unboxing, so a missing response or a null
	// value gives false instead of a NullPointerException.
	public boolean getSetLabelValue() {
		return (mSetLabelResponse != null) && (mSetLabelResponse.getResponseValue() != null) && mSetLabelResponse.getResponseValue();
	}

	public SetStartTypeSOAPResponseData getSetStartTypeResponse() {
		return mSetStartTypeResponse;
	}

	// Same null-checked unboxing as the label flag, applied to the start type response.
	public boolean getSetStartTypeValue() {
		return (mSetStartTypeResponse != null) && (mSetStartTypeResponse.getResponseValue() != null) && mSetStartTypeResponse.getResponseValue();
	}

	public SetOffsetSOAPResponseData getSetOffsetResponse() {
		return mSetOffsetResponse;
	}

	public boolean getSetOffsetValue() {
		return (mSetOffsetResponse != null) && (mSetOffsetResponse.getResponseValue() != null) && mSetOffsetResponse.getResponseValue();
	}

	public SetOrderSOAPResponseData getSetOrderResponse() {
		return mSetOrderResponse;
	}

	public boolean getSetOrderValue() {
		return (mSetOrderResponse != null) && (mSetOrderResponse.getResponseValue() != null) && mSetOrderResponse.getResponseValue();
	}

	public RemoveTaskSOAPResponseData getRemoveTaskResponse() {
		return mRemoveTaskResponse;
	}

	// RemoveTask's inner value is never null, since the reply class already maps a missing return
	// to false, so only the outer null check matters.
	public boolean getRemoveTaskValue() {
		return (mRemoveTaskResponse != null) && (mRemoveTaskResponse.getResponseValue() != null) && mRemoveTaskResponse.getResponseValue();
	}

	public SetActionSOAPResponseData getSetActionResponse() {
		return mSetActionResponse;
	}

	// SetAction behaves like RemoveTask: its inner value is never null, so the middle check always
	// passes.
	public boolean getSetActionValue() {
		return (mSetActionResponse != null) && (mSetActionResponse.getResponseValue() != null) && mSetActionResponse.getResponseValue();
	}

	public AddTaskSOAPResponseData getAddTaskResponse() {
		return mAddTaskResponse;
	}

	// Null means either no AddTaskResponse element or no return inside it; any other string, even
	// empty, counts as a result.
	public String getAddTaskValue() {
		return (mAddTaskResponse != null) ? mAddTaskResponse.getResponseValue() : null;
	}

	public AddScenarioSOAPResponseData getAddScenarioResponse() {
		return mAddScenarioResponse;
	}

	// Same as the add-task value: null means no response element or no return element.
	public String getAddScenarioValue() {
		return (mAddScenarioResponse != null) ? mAddScenarioResponse.getResponseValue() : null;
	}

	public DeleteScenarioSOAPResponseData getDeleteScenarioResponse() {
		return mDeleteScenarioResponse;
	}

	// False for a missing response, a missing return, or return text other than true.
	public boolean getDeleteScenarioValue() {
		return (mDeleteScenarioResponse != null) && (mDeleteScenarioResponse.getResponseValue() != null) && mDeleteScenarioResponse.getResponseValue();
	}

	public SetVisibilitySOAPResponseData getSetVisibilityResponse() {
		return mSetVisibilityResponse;
	}

	public boolean getSetVisibilityValue() {
		return (mSetVisibilityResponse != null) && (mSetVisibilityResponse.getResponseValue() != null) && mSetVisibilityResponse.getResponseValue();
	}

	public AddScenarioLivingActionSOAPResponseData getAddScenarioLivingActionResponse() {
		return mAddScenarioLivingActionResponse;
	}

	// Presence of the element alone counts as success, unlike the inner getResponseValue, which
	// also requires a return element.
	public boolean getAddScenarioLivingActionValue() {
		return (mAddScenarioLivingActionResponse != null);
	}

	// For example, a body whose only response is a DeleteScenarioResponse with return false yields
	// false even when the base check passes.
	@Override
	public boolean isSuccessful() {
		// Succeeds only if the base check passes and at least one operation reports success. That
		// means a true flag, a non-null add result, or a present living-action reply. A reply
		// with none of these counts as failed.
		return super.isSuccessful() && (getSetLabelValue() ||
				getSetStartTypeValue() ||
				getSetOffsetValue() ||
				getSetOrderValue() ||
				getRemoveTaskValue() ||
				getSetActionValue() ||
				getAddTaskValue() != null ||
				getAddScenarioValue() != null ||
				getDeleteScenarioValue() ||
				getSetVisibilityValue() ||
				getAddScenarioLivingActionValue());
	}
}
