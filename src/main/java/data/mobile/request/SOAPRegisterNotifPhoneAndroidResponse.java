/*
 * Simple XML mapping of the ns2 RegisterNotifPhoneAndroidResponse element, whose optional return
 * child is read into a SOAPStringData.
 */
package data.mobile.request;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ns2:RegisterNotifPhoneAndroidResponse")
public class SOAPRegisterNotifPhoneAndroidResponse {

	@Element(name="return", required=false)
	private SOAPStringData data;

	public SOAPStringData getData() {
		return data;
	}

	public void setData(SOAPStringData soapStringData) {
		data = soapStringData;
	}
}
