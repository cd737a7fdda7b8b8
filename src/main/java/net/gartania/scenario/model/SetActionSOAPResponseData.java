/*
 * Maps the SetAction reply and reads its return text as a flag.
 */
package net.gartania.scenario.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:SetActionResponse")
public class SetActionSOAPResponseData {
	@Element(name = "return", required = false)
	private SOAPStringData data;

	public SOAPStringData getData() {
		return data;
	}

	public void setData(SOAPStringData data) {
		this.data = data;
	}

	/**
	 * True only for return text equal to true in any letter case; a missing return gives false,
	 * never null.
	 */
	public Boolean getResponseValue() {
		return (data != null) && Boolean.parseBoolean(data.getValue());
	}
}
