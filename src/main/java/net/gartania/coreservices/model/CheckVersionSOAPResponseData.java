/*
 * Maps the version-check response element, whose optional return child carries one string result.
 */
package net.gartania.coreservices.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:CheckIPhoneVersionResponse")
public class CheckVersionSOAPResponseData {

    @Element(name = "return", required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * Null when the return element was missing from the XML, so callers need not check getData
     * first.
     */
    public String getResponseValue() {
        return data != null ? data.getValue() : null;
    }
}
