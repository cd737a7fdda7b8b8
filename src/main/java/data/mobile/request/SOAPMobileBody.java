/*
 * Maps the SOAP body of a mobile-service reply with the Simple XML framework. The ns2 prefix is
 * bound to the mobile service namespace, and unknown children are ignored because strict is false.
 * The single optional child holds a RegisterNotifPhoneAndroidResponse.
 */
package data.mobile.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
    @Namespace(reference="http://Mobile.ws.domoboxbusiness.com/", prefix="ns2")
})
@Root(name="soap:Body", strict=false)
public class SOAPMobileBody {
	
	@Element(name="RegisterNotifPhoneAndroidResponse", required=false)
	private SOAPRegisterNotifPhoneAndroidResponse mRegisterNotifPhoneAndroidResponse;

	public SOAPRegisterNotifPhoneAndroidResponse getRegisterNotifPhoneAndroidResponse() {
		return mRegisterNotifPhoneAndroidResponse;
	}

	public void setResponse(SOAPRegisterNotifPhoneAndroidResponse response) {
		this.mRegisterNotifPhoneAndroidResponse = response;
	}
}
