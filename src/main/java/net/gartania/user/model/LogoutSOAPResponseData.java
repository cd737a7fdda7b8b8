/*
 * Maps the LogoutResponse SOAP element, whose optional return text is read as a boolean.
 */
package net.gartania.user.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:LogoutResponse")
public class LogoutSOAPResponseData {

    @Element(name = "return",required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * Returns false when the element is absent. Boolean.parseBoolean gives true only for "true"
     * (case ignored), so any other text gives false.
     */
    public boolean getResponseValue() {
        return data != null && Boolean.parseBoolean(data.getValue());
    }
}
