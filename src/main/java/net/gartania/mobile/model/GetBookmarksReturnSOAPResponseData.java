/*
 * Maps the return element of the bookmarks reply onto its devices wrapper, which is null when no
 * devices element is present.
 */
package net.gartania.mobile.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class GetBookmarksReturnSOAPResponseData {
	@Element(name = "devices", required = false)
	private DeviceListSOAPResponseData devices;

	public DeviceListSOAPResponseData getData() {
		return devices;
	}

	public void setData(DeviceListSOAPResponseData data) {
		this.devices = data;
	}
}
