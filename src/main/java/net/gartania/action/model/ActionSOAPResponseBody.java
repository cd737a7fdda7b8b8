/*
 * Maps the SOAP body of any Action service reply into four optional fields, one for each
 * operation's response element. Because the root is not strict, elements this class does not know
 * are ignored. The Boolean shortcuts turn missing elements or values into false. isSuccessful
 * combines the parent class check with whether any of the four operations reported a positive
 * result.
 */
package net.gartania.action.model;

import net.welrolor.SOAPBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Réponse du webservice SOAP Action
 */
@NamespaceList(
        {
                @Namespace(prefix = "ns1", reference = "http://Actions.ws.vendor.example/"),
                @Namespace(prefix = "ns2", reference = "http://Actions.ws.vendor.example/")
        }
)
@Root(name = "soap:Body", strict = false)
public class ActionSOAPResponseBody extends SOAPBody {

    /*
    CONTAINERS
     */

    @Element(name = "ExecuteActionUserResponse", required = false)
    private ExecuteActionUserSOAPResponseData mExecuteActionUserResponse;

    // Each container is optional, so a reply carrying only one operation's element leaves the
    // other three null.
    @Element(name = "ExecuteActionUserListResponse", required = false)
    private ExecuteActionUserListSOAPResponseData mExecuteActionUserListResponse;

    @Element(name = "SetDeviceActionDataResponse", required = false)
    private SetDeviceActionDataSOAPResponseData mSetDeviceActionDataResponse;

    @Element(name = "AddActionResponse", required = false)
    private AddActionSOAPResponseData mAddActionResponse;


    public ExecuteActionUserSOAPResponseData getExecuteActionUserResponse() {
        return mExecuteActionUserResponse;
    }

    public boolean getExecuteActionUserValue()
    {
        // The short-circuit order matters: the Boolean is unboxed only after the container and its
        // value are known to be non-null, so a null can never throw here.
        return mExecuteActionUserResponse != null && mExecuteActionUserResponse.getResponseValue() != null && mExecuteActionUserResponse.getResponseValue();
    }

    public ExecuteActionUserListSOAPResponseData getExecuteActionUserListResponse() {
        return mExecuteActionUserListResponse;
    }

    public boolean getExecuteActionUserListValue()
    {
        return mExecuteActionUserListResponse != null && mExecuteActionUserListResponse.getResponseValue() != null && mExecuteActionUserListResponse.getResponseValue();
    }

    public SetDeviceActionDataSOAPResponseData getSetDeviceActionDataResponse() {
        return mSetDeviceActionDataResponse;
    }

    public boolean getSetDeviceActionDataValue()
    {
        return mSetDeviceActionDataResponse != null && mSetDeviceActionDataResponse.getResponseValue() != null && mSetDeviceActionDataResponse.getResponseValue();
    }

    public AddActionSOAPResponseData getAddActionResponse() {
        return mAddActionResponse;
    }

    public String getAddActionValue()
    {
        // Returns the raw AddAction return text, or null when that element or its value is absent.
        return mAddActionResponse != null ? mAddActionResponse.getResponseValue() : null;
    }


    @Override
    public boolean isSuccessful()
    {
        // Needs the parent class check to pass and at least one positive operation result. For
        // AddAction, any non-null return string counts, even an empty one. Example: a reply whose
        // only element is ExecuteActionUserResponse with return text false yields false here.
        return super.isSuccessful() && (getExecuteActionUserValue() || getExecuteActionUserListValue() || getSetDeviceActionDataValue() || getAddActionValue() != null) ;
    }

}
