package net.gartania.action.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * SOAP envelope of the ExecuteActionUserList request of the Action web service (sent as a POST
 * body). The body is built once in the constructor.
 */
@NamespaceList({
        // The soap prefix names both the root and the body element when the request is written.
        @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap")
})
@Root(name = "soap:Envelope")
public class ExecuteActionUserListSOAPRequestEnvelope {

    @Element(name = "soap:Body", required = false)
    private ExecuteActionUserListSOAPRequestBody body;

    // The body is made once here and never replaced: this class has no setter.
    public ExecuteActionUserListSOAPRequestEnvelope(String session_key, String site_key, String user_key, List<String> actions) {
        body = new ExecuteActionUserListSOAPRequestBody(session_key, site_key, user_key, actions);
    }

    public ExecuteActionUserListSOAPRequestBody getBody() {
        return body;
    }
}
