/*
 * Holds the optional WSException under a fault detail and exposes its error code, null when
 * absent. The root is not marked non-strict, so Simple XML's default strict mode applies here.
 */
package net.welrolor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="detail")
public class SOAPDetail {
    @Element(name="WSException", required=false)
    private SOAPWSException mException;

    public SOAPWSException getWSException() {
        return mException;
    }

    public void setWSException(SOAPWSException exception) {
        mException = exception;
    }

    public String getErrorCode() {
        return mException != null ? mException.getErrorCodeValue() : null;
    }
}
