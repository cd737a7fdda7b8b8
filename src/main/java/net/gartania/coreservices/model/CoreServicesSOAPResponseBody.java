/*
 * Maps the SOAP body of a core-services response onto one optional field per operation; Simple XML
 * leaves each field null when its element is missing. Accessors unwrap each element to its value,
 * and string accessors return null when the element is absent. Success combines the base body's
 * check with the two action results, so a body for any other operation passes whenever the base
 * check does.
 */
package net.gartania.coreservices.model;

import net.welrolor.SOAPBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets Simple XML skip body children that have no matching field instead of
 * failing.
 */
@Root(name = "soap:Body", strict = false)
@NamespaceList({
        // Both prefixes name the same namespace URI, so elements tagged ns1 or ns2 resolve to the
        // same namespace.
        @Namespace(reference = "http://CoreServices.ws.domobox.com/", prefix = "ns1"),
        @Namespace(reference = "http://CoreServices.ws.domobox.com/", prefix = "ns2")
})
public class CoreServicesSOAPResponseBody extends SOAPBody {

    @Element(name = "KeepAliveResponse", required = false)
    private KeepAliveSOAPResponseData mKeepAliveResponse;

    @Element(name = "CheckIPhoneVersionResponse", required = false)
    private CheckVersionSOAPResponseData mCheckIPhoneVersionResponse;

    @Element(name = "GetVersionResponse", required = false)
    private GetVersionSOAPResponseData mGetVersionResponse;

    @Element(name = "ExecuteOneActionResponse", required = false)
    private ExecuteOneActionSOAPResponseData mExecuteOneActionResponse;

    @Element(name = "ExecuteOneActionPassResponse", required = false)
    private ExecuteOneActionPassSOAPResponseData mExecuteOneActionPassResponse;

    public CheckVersionSOAPResponseData getResponse() {
        return mCheckIPhoneVersionResponse;
    }

    public String getCheckVersionValue() {
        return mCheckIPhoneVersionResponse != null ? mCheckIPhoneVersionResponse.getResponseValue() : null;
    }

    public GetVersionSOAPResponseData getVersionResponse() {
        return mGetVersionResponse;
    }

    public String getVersionValue() {
        return mGetVersionResponse != null ? mGetVersionResponse.getResponseValue() : null;
    }

    public KeepAliveSOAPResponseData keepAliveResponse() {
        return mKeepAliveResponse;
    }

    public ExecuteOneActionSOAPResponseData getExecuteOneActionResponse() {
        return mExecuteOneActionResponse;
    }

    // True when no ExecuteOneActionResponse was present; otherwise the parsed return flag, so
    // return "false", or a missing return child, gives false.
    public boolean getExecuteOneActionValue() {
        return mExecuteOneActionResponse == null || (mExecuteOneActionResponse.getResponseValue() != null ? mExecuteOneActionResponse.getResponseValue() : false);
    }

    public ExecuteOneActionPassSOAPResponseData getExecuteOneActionPassResponse() {
        return mExecuteOneActionPassResponse;
    }

    // Same rule as the plain action: no element means true, otherwise the parsed flag decides.
    public boolean getExecuteOneActionPassValue() {
        return mExecuteOneActionPassResponse == null || (mExecuteOneActionPassResponse.getResponseValue() != null ? mExecuteOneActionPassResponse.getResponseValue() : false);
    }

    // Example: a keep-alive body with neither action element yields true here whenever
    // super.isSuccessful() does.
    @Override
    public boolean isSuccessful() {
        return super.isSuccessful() && getExecuteOneActionValue() && getExecuteOneActionPassValue();
    }
}
