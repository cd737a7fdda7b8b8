/*
 * Declares how an action descriptor exposes its action and property identifiers, each beside a
 * settable raw cdata string, plus its parameter descriptors, an Android scheme and a disabling
 * check against an object's state.
 */
package model.action;

import java.util.ArrayList;

import model.device.DevicePropertyEnum;
import model.device.IObjectWithState;

public interface IActionDescriptor {
    DeviceActionEnum getAction_clsid();
    String getAction_clsid_cdata();
    void setAction_clsid_cdata(String action_clsid_cdata);
    DevicePropertyEnum getProp_clsid();
    String getProp_clsid_cdata();
    void setProp_clsid_cdata(String prop_clsid_cdata);
    ArrayList<ActionParameterDescriptor>getDescriptor();
    void setDescriptor_cdata(String descriptor_cdata);
    String getAndroidScheme();
    boolean computeDisabling(IObjectWithState state);
}
