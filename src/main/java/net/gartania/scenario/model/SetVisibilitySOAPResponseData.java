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
     * True whenever the return element is present, whatever its text says; only an absent element
     * gives false.
     */
    public Boolean getResponseValue() {
        return (data != null);
    }
}
