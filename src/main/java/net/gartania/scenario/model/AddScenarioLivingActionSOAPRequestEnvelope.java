/*
 * Request envelope that Simple XML writes for adding a living action to a scenario: the
 * constructor passes the session, site and scenario keys, the action clsid, target keys, data and
 * offset straight into a new body.
 */
package net.gartania.scenario.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * SOAP envelope of the AddScenarioLivingAction request (sent as a POST body). The body is built
 * once in the constructor.
 */
@NamespaceList({
        @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap")
})
@Root(name = "soap:Envelope")
public class AddScenarioLivingActionSOAPRequestEnvelope {

    // The soap prefix is part of the element name, so it must match the prefix declared in the
    // namespace list above.
    @Element(name = "soap:Body", required = false)
    private AddScenarioLivingActionSOAPRequestBody body;

    // The body is built only here, so getBody returns that same instance.
    public AddScenarioLivingActionSOAPRequestEnvelope(String sessionKey, String siteKey, String scenarioKey, String livingActionClsid, List<String> targetKeys, String data, int offset) {
        body = new AddScenarioLivingActionSOAPRequestBody(sessionKey, siteKey, scenarioKey, livingActionClsid, targetKeys, data, offset);
    }

    public AddScenarioLivingActionSOAPRequestBody getBody() {
        return body;
    }
}
