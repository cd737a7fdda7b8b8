/*
 * Describes one light by its identity, model, name, the controls it supports and a device key.
 * toSoapXML turns these fields into an XML fragment, and the group and scene descriptors reuse it
 * for each of their lights.
 */
package model.lighting.philipshue;

public class HueLightDescriptor {

	private String id;
	private String model;
	private String name;
	/**
	 * Capability flags default to false when never set, and unlike the string fields they are
	 * always written to the XML.
	 */
	private boolean supportsBrightness;
	private boolean supportsColor;
	private boolean supportsColorTemperature;

	
	private String device_key;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSupportsBrightness() {
		return supportsBrightness;
	}
	public void setSupportsBrightness(boolean supportsBrightness) {
		this.supportsBrightness = supportsBrightness;
	}
	public boolean isSupportsColor() {
		return supportsColor;
	}
	public void setSupportsColor(boolean supportsColor) {
		this.supportsColor = supportsColor;
	}
	public boolean isSupportsColorTemperature() {
		return supportsColorTemperature;
	}
	public void setSupportsColorTemperature(boolean supportsColorTemperature) {
		this.supportsColorTemperature = supportsColorTemperature;
	}

	public String getDevice_key() {
		return device_key;
	}
	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}

	/**
	 * Builds the fragment inside the tag the caller names, skipping each null string field, so a
	 * light with only id "3" set gives the id element plus the three capability elements set to
	 * false.
	 */
	public String toSoapXML(String xmlTagName) {
		
		StringBuilder sbXml = new StringBuilder();
		
		sbXml.append("<"+xmlTagName+">");
		
		if(id != null) sbXml.append("<id>"+this.id+"</id>");
		if(model != null) sbXml.append("<model>"+this.model+"</model>");
		if(name != null) sbXml.append("<name>"+this.name+"</name>");
		sbXml.append("<supportsBrightness>"+this.supportsBrightness+"</supportsBrightness>");
		sbXml.append("<supportsColor>"+this.supportsColor+"</supportsColor>");
		sbXml.append("<supportsColorTemperature>"+this.supportsColorTemperature+"</supportsColorTemperature>");
		if(device_key != null) sbXml.append("<device_key>"+this.device_key+"</device_key>");

		sbXml.append("</"+xmlTagName+">");

		return sbXml.toString();
	}
	
	
	
}
