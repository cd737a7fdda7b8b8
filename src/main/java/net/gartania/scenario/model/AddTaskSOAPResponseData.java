/*
 * Maps the AddTask reply, whose return text is passed on as a string.
 */
package net.gartania.scenario.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:AddTaskResponse")
public class AddTaskSOAPResponseData {
	@Element(name = "return", required = false)
	private SOAPStringData data;

	public SOAPStringData getData() {
		return data;
	}

	public void setData(SOAPStringData data) {
		this.data = data;
	}

	/**
	 * Gives the raw return text, or null when the reply has no return element.
	 */
	public String getResponseValue() {
		return (data != null) ? data.getValue() : null;
	}
}
