/*
 * Maps one action element of a device reply into four strings; other child elements are skipped
 * because strict is false, and only descriptor may be absent and left null.
 */
package net.gartania.mobile.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "action", strict = false)
public class ActionSOAPReponseData {
	@Element(name = "prop_clsid")
	private String prop_clsid;
	
	@Element(name = "action_clsid")
	private String action_clsid;
	
	@Element(name = "label")
	private String label;
	
	@Element(name = "descriptor", required = false)
	private String descriptor;

	public String getProp_clsid() {
		return prop_clsid;
	}

	public String getAction_clsid() {
		return action_clsid;
	}

	public String getLabel() {
		return label;
	}

	public String getDescriptor() {
		return descriptor;
	}
}
