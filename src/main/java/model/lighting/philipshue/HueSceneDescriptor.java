/*
 * Scene made of a list of lights plus a transition time, rendered as an XML fragment the same way
 * as a group, with each light nested through its own toSoapXML.
 */
package model.lighting.philipshue;

import java.util.List;

public class HueSceneDescriptor {

	private String id;
	private String name;
	private List<HueLightDescriptor> lights;
	/**
	 * Primitive int, so it is 0 when never set and is never left out of the XML.
	 */
	private int transitionTime;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<HueLightDescriptor> getLights() {
		return lights;
	}
	public void setLights(List<HueLightDescriptor> lights) {
		this.lights = lights;
	}
	public int getTransitionTime() {
		return transitionTime;
	}
	public void setTransitionTime(int transitionTime) {
		this.transitionTime = transitionTime;
	}
	
	public String toSoapXML(String xmlTagName) {
		
		StringBuilder sbXml = new StringBuilder();
		
		sbXml.append("<"+xmlTagName+">");
		
		if(id != null) sbXml.append("<id>"+this.id+"</id>");
		if(name != null) sbXml.append("<name>"+this.name+"</name>");
		sbXml.append("<transitionTime>"+this.transitionTime+"</transitionTime>");
		// Lights come after transitionTime in the output; a null list just yields no light
		// elements.
		if(lights != null){
			for (HueLightDescriptor lightDescriptor : lights) {
				sbXml.append(lightDescriptor.toSoapXML("lights"));
			}
		}		

		sbXml.append("</"+xmlTagName+">");

		return sbXml.toString();
		
	}

	
	
}
