/*
 * Named group of lights that renders itself as an XML fragment for a SOAP reply, nesting each
 * light's own fragment built by HueLightDescriptor.toSoapXML.
 */
package model.lighting.philipshue;

import java.util.List;

public class HueGroupDescriptor {

	private String id;
	private String name;
	
	private List<HueLightDescriptor> lights;

	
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

	public String toSoapXML(String xmlTagName) {
		
		StringBuilder sbXml = new StringBuilder();
		
		sbXml.append("<"+xmlTagName+">");
		
		if(id != null) sbXml.append("<id>"+this.id+"</id>");
		if(name != null) sbXml.append("<name>"+this.name+"</name>");
		
		// A null list adds no light elements; each light becomes a sibling "lights" element, so
		// two lights give two lights elements.
		if(lights != null){
			for (HueLightDescriptor lightDescriptor : lights) {
				sbXml.append(lightDescriptor.toSoapXML("lights"));
			}
		}		

		sbXml.append("</"+xmlTagName+">");

		return sbXml.toString();
		
	}
	
	
}
