/*
 * Maps the WSException element, which has an optional errorCode child. getErrorCodeValue returns
 * that child's value as a String, or null when the child is absent.
 */
package net.welrolor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ns1:WSException", strict=false)
public class SOAPWSException {

    @Element(name="errorCode", required=false)
    private SOAPErrorCode errorCode;

    public SOAPErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(SOAPErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCodeValue() {
        return errorCode != null ? errorCode.getValue() : null;
    }
}
