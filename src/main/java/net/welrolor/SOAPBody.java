/*
 * Maps the SOAP body for Simple XML. Success means no Fault element was read, and the error code
 * is looked up through Fault, detail and WSException, giving null at any missing level.
 */
package net.welrolor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="soap:Body", strict=false)
public class SOAPBody {
    @Element(name="Fault", required=false)
    private SOAPFault mFault;

    public SOAPFault getFault() {
        return mFault;
    }

    public String getErrorCode() {
        return mFault != null ?mFault.getErrorCode() : null;
    }

    public boolean isSuccessful() {
        return mFault == null;
    }
}
