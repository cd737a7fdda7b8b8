/*
 * Maps one state element to its required class id and type, plus an optional values wrapper that
 * is null when the element is missing.
 */
package net.gartania.mobile.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "state")
public class StateSOAPReponseData {
	@Element(name = "state_clsid")
	private String state_clsid;
	
	@Element(name = "type")
	private String type;
	
	@Element(name = "values", required = false)
	private ValuesSOAPReponseData values;

	public String getState_clsid() {
		return state_clsid;
	}

	public String getType() {
		return type;
	}

	public ValuesSOAPReponseData getValues() {
		return values;
	}
}
