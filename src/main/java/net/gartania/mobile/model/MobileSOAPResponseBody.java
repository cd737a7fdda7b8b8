/*
 * Binds the SOAP body of a mobile service reply and exposes the bookmarked device list inside it.
 * The ns1 and ns2 prefixes name the same namespace, and strict false lets other body elements pass
 * without failing the parse.
 */
package net.gartania.mobile.model;

import net.welrolor.SOAPBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "soap:Body", strict = false)
@NamespaceList
        ({
                @Namespace(reference = "http://Mobile.ws.domoboxbusiness.com/", prefix = "ns1"),

                @Namespace(reference = "http://Mobile.ws.domoboxbusiness.com/", prefix = "ns2")
        })
public class MobileSOAPResponseBody extends SOAPBody {
	@Element(name = "GetBookmarksResponse", required = false)
	private GetBookmarksSOAPResponseData mResponse;

	public GetBookmarksSOAPResponseData getResponse() {
		return mResponse;
	}

	public void setResponse(GetBookmarksSOAPResponseData response) {
		this.mResponse = response;
	}

	// Null when the body holds no bookmarks response or that response has no return element.
	public DeviceListSOAPResponseData getDeviceList() {
		return (mResponse != null) ? mResponse.getDeviceList() : null;
	}
}
