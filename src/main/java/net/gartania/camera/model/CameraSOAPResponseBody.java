/*
 * Maps the SOAP body of the access-list reply and gives a shortcut to the camera entries inside
 * its optional response element.
 */
package net.gartania.camera.model;

import java.util.List;

import net.welrolor.SOAPBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name="soap:Body", strict=false)
@NamespaceList({
        // Both prefixes are bound to the same namespace reference.
        @Namespace(reference="http://Camera.ws.vendor.example/", prefix="ns1"),
        @Namespace(reference="http://Camera.ws.vendor.example/", prefix="ns2")
})
public class CameraSOAPResponseBody extends SOAPBody {

    @Element(required = false, name = "GetObjectAccessListResponse")
    private GetObjectAccessListSOAPResponseData mResponse;

    public GetObjectAccessListSOAPResponseData getResponse() {
        return mResponse;
    }

    public void setResponse(GetObjectAccessListSOAPResponseData response) {
        mResponse = response;
    }

    // Returns null when the response element or its return list is missing, so callers must handle
    // null.
    public List<CameraSOAPReponseData> getCameraList() {
        List<CameraSOAPReponseData> result = null;
        if(mResponse != null) {
            result = mResponse.getData();
        }
        return result;
    }
}
