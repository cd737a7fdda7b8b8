/*
 * A full, serializable device descriptor. It extends the light view, the state lookups and the
 * action list, adding setters for the key, labels, class ids and the feedback and alarm flags,
 * plus getters for alarm properties and ambiances.
 */
package model.device;

import java.io.Serializable;
import java.util.List;

import model.action.DeviceActionEnum;

public interface IDeviceDescriptor extends IDeviceLightDescriptor, IObjectWithAction, Serializable
{
	void 							setDevice_key(String _device_key);
	void 							setLabel(String _label);
	void							setRoom_label(String roomLabel);
	void 							setCatg_clsid(String _catg_clsid);
	void 							setDevc_clsid(String _devc_clsid);
	void 							setFeedback_enbl(boolean _b);
	void 							setAlarm(boolean _b);
	void							setResume(String _resume);
	String 							getDevice_key();
	/**
	 * setCatg_clsid takes a String, but this getter returns the typed DeviceCategoryEnum.
	 */
	DeviceCategoryEnum 				getCatg_clsid();
	boolean 						isAlarm();
	List<AlarmProperty> 			getAlarmProperties();
	String 							getDevc_clsid_cdata();
	String 							getResume();
	String 							getCatg_clsid_cdata();
	String 							getConn_clsid_cdata();
	List<Ambiance> 					getAmbiances();
	boolean 						isFeedback_enbl();
	public boolean computeDisabling(DevicePropertyEnum key, DeviceActionEnum action);
}
