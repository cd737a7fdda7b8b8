/*
 * Binds the prefixed GetBookmarksResponse element to its return payload.
 */
package net.gartania.mobile.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:GetBookmarksResponse")
public class GetBookmarksSOAPResponseData {
	@Element(name = "return", required = false)
	private GetBookmarksReturnSOAPResponseData data;

	public GetBookmarksReturnSOAPResponseData getData() {
		return data;
	}

	public void setData(GetBookmarksReturnSOAPResponseData data) {
		this.data = data;
	}

	/**
	 * Skips one level of nesting and gives null, not an exception, when the return element is
	 * absent.
	 */
	public DeviceListSOAPResponseData getDeviceList() {
		return (data != null) ? data.getData() : null;
	}
}
