/*
 * Maps the DeleteScenario reply and reads its return text as a flag.
 */
package net.gartania.scenario.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:DeleteScenarioResponse")
public class DeleteScenarioSOAPResponseData {
	@Element(name = "return", required = false)
	private SOAPStringData data;

	public SOAPStringData getData() {
		return data;
	}

	public void setData(SOAPStringData data) {
		this.data = data;
	}

	/**
	 * True only if return is present and its text is true in any letter case; a missing element,
	 * null text or any other text gives false, never null.
	 */
	public Boolean getResponseValue() {
		return (data != null) && Boolean.parseBoolean(data.getValue());
	}
}
