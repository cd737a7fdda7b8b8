/*
 * Maps the GetAvailableLivingActions reply's return element.
 */
package net.gartania.scenario.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:GetAvailableLivingActionsResponse")
public class GetAvailableLivingActionsSOAPResponseData {
    @Element(name = "return", required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * Only the presence of return counts; its text is not read, so any content, even empty, gives
     * true.
     */
    public Boolean getResponseValue() {
        return this.data != null;
    }
}
