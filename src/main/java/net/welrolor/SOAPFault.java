/*
 * Maps a SOAP Fault whose optional detail element carries the error code. getErrorCode returns
 * null when no detail was parsed, and unknown child elements are ignored.
 */
package net.welrolor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="soap:Fault", strict=false)
public class SOAPFault {

    @Element(name="detail", required=false)
    private SOAPDetail mDetail;

    public SOAPDetail getDetail() {
        return mDetail;
    }

    public void setDetail(SOAPDetail detail) {
        this.mDetail = detail;
    }

    public String getErrorCode() {
        return mDetail != null ? mDetail.getErrorCode() : null;
    }
}
