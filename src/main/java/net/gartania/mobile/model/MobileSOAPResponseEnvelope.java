package net.gartania.mobile.model;

import net.welrolor.SOAPEnvelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * SOAP envelope of the Mobile web service's responses. Its body holds whichever response the
 * called method returned, or a fault.
 */
@NamespaceList({
        @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap")
})
@Root(name = "soap:Envelope", strict = false)
public class MobileSOAPResponseEnvelope extends SOAPEnvelope {

    @Element(name = "Body", required = false)
    private MobileSOAPResponseBody body;

    // May return null when the envelope had no Body. isSuccessful is false in that case.
    public MobileSOAPResponseBody getBody() {
        return body;
    }

    @Override
    public boolean isSuccessful() {
        return body != null && body.isSuccessful();
    }

    @Override
    public String getErrorCode() {
        return body != null ? body.getErrorCode() : null;
    }
}
