/*
 * Maps the get-version response element, exposing the string held in its optional return child.
 */
package net.gartania.coreservices.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:GetVersionResponse")
public class GetVersionSOAPResponseData {

    @Element(name = "return", required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * Returns null rather than failing when the server omitted the return element.
     */
    public String getResponseValue() {
        return data != null ? data.getValue() : null;
    }
}
