/*
 * Maps the plain action response, reducing its optional return string to a boolean outcome.
 */
package net.gartania.coreservices.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ns2:ExecuteOneActionResponse")
public class ExecuteOneActionSOAPResponseData {

    @Element(name = "return", required = false)
    private SOAPStringData data;

    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    /**
     * A missing return child gives false; otherwise only the text "true", ignoring case, parses as
     * true.
     */
    public Boolean getResponseValue() {
        return data != null ? Boolean.parseBoolean(data.getValue()) : false;
    }
}
