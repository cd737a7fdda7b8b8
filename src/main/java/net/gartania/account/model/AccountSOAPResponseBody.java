/*
 * Maps the SOAP body of an Account service reply so the XML library can read the
 * ExportTranslationXMLResponse element into a nested data object. It exposes that element's text
 * through a shortcut that tolerates missing parts.
 */
package net.gartania.account.model;

import net.welrolor.SOAPBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Réponse du webservice SOAP Account
 */
@NamespaceList(
        {
                @Namespace(prefix = "ns1", reference = "http://Account.ws.vendor.example/"),
                @Namespace(prefix = "ns2", reference = "http://Account.ws.vendor.example/")
        }
)
@Root(name = "soap:Body", strict = false)
public class AccountSOAPResponseBody extends SOAPBody {

    // Optional, and the root is not strict, so a body lacking this element still parses and leaves
    // the field null.
    @Element(name = "ExportTranslationXMLResponse", required = false)
    private ExportTranslationXMLSOAPResponseData response;


    public ExportTranslationXMLSOAPResponseData getResponse() {
        return response;
    }

    public void setResponse(ExportTranslationXMLSOAPResponseData response) {
        this.response = response;
    }

    public String getResponseValue()
    {
        // Gives null both when the element is absent and when its return value is missing, so
        // callers cannot tell these cases apart.
        return response != null ? response.getResponseValue() : null;
    }

}
