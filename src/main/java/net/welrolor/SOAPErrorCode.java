package net.welrolor;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Text of the errorCode element of a WSException fault, e.g. INVALID_SESSION (the names of
 * ws.WSError.ErrorCode). Kept as text so that a code this app does not know still parses.
 */
@Root(name = "errorCode", strict = false)
public class SOAPErrorCode {

    /**
     * Optional, so an empty errorCode element parses with a null value instead of failing.
     */
    @Text(required = false)
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
