package net.gartania.action.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Data dans les réponses provenant de la méthode SOAP ExecuteActionUser du webservice Action
 */
@Root(name = "ns2:ExecuteActionUserResponse")
public class ExecuteActionUserSOAPResponseData {

    @Element(name = "return", required = false)
    private SOAPStringData data;


    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    public Boolean getResponseValue() {
        // Never null. False when the return element is missing or its text is anything other than
        // "true", ignoring case.
        return data != null && Boolean.parseBoolean(data.getValue());
    }

}
