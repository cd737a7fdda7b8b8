/*
 * Wraps an ExecuteActionUserList payload as the soap:Body element. The constructor builds the
 * nested data object from the session, site and user keys and the list of action identifiers.
 */
package net.gartania.action.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Corps de la requête du webservice SOAP Action
 */
@Root(name = "soap:Body", strict = false)
public class ExecuteActionUserListSOAPRequestBody {

    @Element(name = "ns2:ExecuteActionUserList", required = false)
    private ExecuteActionUserListSOAPRequestData mExecuteActionUserListRequest;


    public ExecuteActionUserListSOAPRequestBody(String session_key, String site_key, String user_key, List<String> actions)
    {
        // The payload is built only here and has no setter, so the body's content is fixed at
        // construction.
        mExecuteActionUserListRequest = new ExecuteActionUserListSOAPRequestData(session_key, site_key, user_key, actions);
    }


    public ExecuteActionUserListSOAPRequestData getExecuteActionUserListRequest() {
        return mExecuteActionUserListRequest;
    }

}
