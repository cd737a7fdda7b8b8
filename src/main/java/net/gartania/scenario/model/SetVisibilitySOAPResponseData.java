/*
 * Maps a SetVisibility SOAP response through Simple XML and reduces its optional return element to
 * a boolean.
 */
package net.gartania.scenario.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:SetVisibilityResponse")
public class SetVisibilitySOAPResponseData {
    @Element(name = "return", required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * An absent return element, or any text except true in any case, gives false; the boxed result
     * is never null.
     */
    public Boolean getResponseValue() {
        return (data != null && Boolean.parseBoolean(data.getValue()));
    }
}
