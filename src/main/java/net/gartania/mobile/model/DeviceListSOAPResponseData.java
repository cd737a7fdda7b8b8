/*
 * Holds the device elements directly under devices as a list that stays null when none arrive;
 * setData replaces the whole list.
 */
package net.gartania.mobile.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "devices", strict = false)
public class DeviceListSOAPResponseData {
	@ElementList(name = "device", inline = true, required = false)
	private List<DeviceSOAPReponseData> devices;

	public List<DeviceSOAPReponseData> getData() {
		return devices;
	}

	public void setData(List<DeviceSOAPReponseData> data) {
		this.devices = data;
	}
}
