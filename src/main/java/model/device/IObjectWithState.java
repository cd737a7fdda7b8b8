/*
 * Looks up an object's states by property class id, optionally limited to given DeviceStateEnum
 * values, and exposes the full map and an all-initialised flag.
 */
package model.device;

import java.util.List;
import java.util.Map;

import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public interface IObjectWithState 
{
	boolean getAllStateInited();
	
	IStateDescriptor getState(String prop_clsid);
	
	IStateDescriptor getState(List<DeviceStateEnum> states, String prop_clsid);
	
	Map<String, ? extends IStateDescriptor> getStates();
}
