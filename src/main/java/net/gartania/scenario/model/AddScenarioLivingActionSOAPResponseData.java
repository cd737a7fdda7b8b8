/*
 * Maps the reply to an AddScenarioLivingAction request.
 */
package net.gartania.scenario.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:AddScenarioLivingActionResponse")
public class AddScenarioLivingActionSOAPResponseData {
    @Element(name = "return", required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * Success rests only on the presence of a return element; its text is never read, so any
     * content, even false, gives true.
     */
    public Boolean getResponseValue() {
        return this.data != null;
    }
}
