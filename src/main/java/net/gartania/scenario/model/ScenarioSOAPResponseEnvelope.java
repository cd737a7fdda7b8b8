package net.gartania.scenario.model;

import net.rentarex.RequestResponse;
import net.welrolor.SOAPEnvelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * SOAP envelope of the Scenario web service's responses. Its body holds whichever response the
 * called method returned, or a fault.
 */
@NamespaceList({
        @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap")
})
@Root(name = "soap:Envelope", strict = false)
public class ScenarioSOAPResponseEnvelope extends SOAPEnvelope {

    // Optional: without a Body, isSuccessful is false and getErrorCode null.
    @Element(name = "Body", required = false)
    private ScenarioSOAPResponseBody body;

    @Override
    public boolean isSuccessful() {
        return body != null && body.isSuccessful();
    }

    @Override
    public String getErrorCode() {
        return body != null ? body.getErrorCode() : null;
    }

    /**
     * Also hands on the value of the response: the key of the task or scenario that AddTask or AddScenario created.
     */
    @Override
    public void parse(boolean isResponseSuccessful, RequestResponse response) {
        super.parse(isResponseSuccessful, response);
        if (body != null) {
            // An AddTask value wins when both are present. Otherwise the AddScenario value is
            // used, which may itself be null.
            response.setValue(body.getAddTaskValue() != null ? body.getAddTaskValue() : body.getAddScenarioValue());
        }
    }
}
