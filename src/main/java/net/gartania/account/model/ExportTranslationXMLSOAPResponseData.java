package net.gartania.account.model;

import net.welrolor.SOAPStringData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Data dans les réponses provenant de la méthode SOAP ExportTranslationXML du webservice Account
 */
@Root(name = "ns2:ExportTranslationXMLResponse")
public class ExportTranslationXMLSOAPResponseData {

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
        // Null when the return element is missing; otherwise the returned string, unparsed.
        return data != null ? data.getValue() : null;
    }

}
