/*
 * Wraps an AddScenarioLivingAction request as the SOAP body element for serialising. The
 * constructor passes all seven arguments unchanged to the request data. The payload field is set
 * only there and has no setter, so each body always carries a non-null payload.
 */
package net.gartania.scenario.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soap:Body", strict = false)
public class AddScenarioLivingActionSOAPRequestBody {
	@Element(name = "ns2:AddScenarioLivingAction", required = false)
	private AddScenarioLivingActionSOAPRequestData mAddScenarioLivingActionRequest;

	public AddScenarioLivingActionSOAPRequestBody(String sessionKey, String siteKey, String scenarioKey, String livingActionClsid, List<String> targetKeys, String data, int offset) {
		mAddScenarioLivingActionRequest = new AddScenarioLivingActionSOAPRequestData(sessionKey, siteKey, scenarioKey, livingActionClsid, targetKeys, data, offset);
	}

	public AddScenarioLivingActionSOAPRequestData getAddScenarioLivingActionRequest() {
		return mAddScenarioLivingActionRequest;
	}
}
