/*
 * Maps the LoginResponse SOAP element, whose optional return value is exposed as a string.
 */
package net.gartania.user.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:LoginResponse")
public class LoginSOAPResponseData {

    @Element(name = "return",required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * Returns null when the return element was not present in the reply.
     */
    public String getResponseValue() {
        return data != null ? data.getValue() : null;
    }
}
