/*
 * Holds the list of camera entries found under the access-list response element.
 */
package net.gartania.camera.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ns2:GetObjectAccessListResponse")
public class GetObjectAccessListSOAPResponseData {

    /**
     * inline = true reads repeated return elements directly under the response element; with none
     * present the list stays null.
     */
    @ElementList(name = "return", inline = true, required = false)
    private List<CameraSOAPReponseData> cameras;

    public List<CameraSOAPReponseData> getData() {
        return cameras;
    }

    public void setData(List<CameraSOAPReponseData> data) {
        cameras = data;
    }

}
