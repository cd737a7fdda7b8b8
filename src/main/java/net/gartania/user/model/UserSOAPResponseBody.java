/*
 * The SOAP body for user-service replies, holding either a login or a logout response element.
 * Both elements are optional, and strict = false lets unknown elements pass during parsing. The
 * helper getters turn a missing element into null or false.
 */
package net.gartania.user.model;

import net.welrolor.SOAPBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
        @Namespace(reference = "http://Actions.ws.vendor.example/", prefix = "ns1"),
        @Namespace(reference = "http://Actions.ws.vendor.example/", prefix = "ns2")
})
@Root(name = "soap:Body", strict = false)
public class UserSOAPResponseBody extends SOAPBody {

    @Element(name = "LoginResponse", required = false)
    private LoginSOAPResponseData mLoginResponse;

    @Element(name = "LogoutResponse", required = false)
    private LogoutSOAPResponseData mLogoutResponse;

    public LoginSOAPResponseData getLoginResponse() {
        return mLoginResponse;
    }

    // The login return value is used as the session key. It is null when no login element was
    // parsed.
    public String getSessionKey() {
        return mLoginResponse != null ? mLoginResponse.getResponseValue() : null;
    }

    public LogoutSOAPResponseData getLogoutResponse() {
        return mLogoutResponse;
    }

    // Returns false when no logout element is present.
    public boolean getLogoutResponseValue() {
        return mLogoutResponse == null ? false : mLogoutResponse.getResponseValue();
    }
}
