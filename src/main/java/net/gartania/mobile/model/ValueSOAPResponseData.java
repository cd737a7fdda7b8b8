/*
 * Maps one value entry: index is parsed as a Long and value as text, and both are required.
 * description and unit may be null. The inner value element has the same name as the root.
 */
package net.gartania.mobile.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "value")
public class ValueSOAPResponseData {
	@Element(name = "index")
	private Long index;
	
	@Element(name = "value")
	private String value;
	
	@Element(name = "description", required = false)
	private String description;
	
	@Element(name = "unit", required = false)
	private String unit;

	public Long getIndex() {
		return index;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}
}
