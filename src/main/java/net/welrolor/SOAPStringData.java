package net.welrolor;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Text of a "return" element of a SOAP response. An empty element gives null.
 */
@Root(name = "return", strict = false)
public class SOAPStringData {

    /**
     * Optional: this is what lets an empty return element parse.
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
