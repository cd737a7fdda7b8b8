package net.gartania.action.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Data dans les réponses provenant de la méthode SOAP AddAction du webservice Action
 */
@Root(name = "ns2:AddActionResponse")
public class AddActionSOAPResponseData {

    @Element(name = "return", required = false)
    private SOAPStringData data;


    public SOAPStringData getData() {
        return data;
    }

    public void setData(SOAPStringData data) {
        this.data = data;
    }

    public String getResponseValue()
    {
        // Null when the return element is absent; otherwise the returned string, unparsed.
        return data != null ? data.getValue() : null;
    }

}
