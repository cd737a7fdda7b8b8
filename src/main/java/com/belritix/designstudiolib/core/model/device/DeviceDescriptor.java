/*
 * Serializable model of one device: identity and type in raw and enum form, display fields, its
 * actions, its states keyed by state class text, and optional ambiance and alarm-property lists.
 * Actions drive computeDisabling, and states serve lookups and initialization checks. retrieve
 * refreshes an existing instance in place from a newly fetched one, so shared references keep
 * pointing at current data. The type and category enums are set only through setters, together
 * with their raw strings.
 */
package com.belritix.designstudiolib.core.model.device;

import com.belritix.designstudiolib.model.Action;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.action.DeviceActionEnum;
import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

public class DeviceDescriptor implements Serializable, IDeviceDescriptor {

	private static final long serialVersionUID = -9163761947522989581L;
	private String device_key;
	private DeviceTypeEnum devc_clsid;
	private String devc_clsid_cdata;
	private DeviceCategoryEnum catg_clsid;
	private String conn_clsid_cdata;
	private String catg_clsid_cdata;
    private String siteKey;
    private  String room_label;

	private String label;
	private int orderView;
	private boolean feedback_enbl;
	private String resume;
	private String domainCLSID;
	private String pageCLSID;
	private int power;

	private boolean alarm;
	private String pictureKey;
	private String roomKey;
	private String familyCLSID;

	/**
	 * Starts empty so addActions works on a new object; setActions and retrieve can replace it
	 * with another list.
	 */
	private List<Action> actions = new ArrayList<>();
	/**
	 * Keyed by each state's state_clsid_cdata, as addState shows; a second state with the same key
	 * replaces the first.
	 */
	private Map<String, StateDescriptor> states = new HashMap<>();
	private List<Ambiance> ambiances = null;
	private List<AlarmProperty> alarmProperties = null;

	/**
	 * Scans the actions under the list's own lock and lets the first action matching both property
	 * and action type decide. With no match, or a null list, it returns false.
	 */
	public boolean computeDisabling(DevicePropertyEnum prop, DeviceActionEnum action) {
		if (actions != null) {
			synchronized (actions) {
				for (Action a : actions) {
					if (a.getProp_clsid() == prop && a.getAction_clsid() == action) {
						return a.computeDisabling(this);
					}
				}
			}
		}
		return false;
	}

	public String getDevice_key() {
		return device_key;
	}

	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}

	public DeviceTypeEnum getDevc_clsid() {
		return devc_clsid;
	}

	public String getDevc_clsid_cdata() {
		return devc_clsid_cdata;
	}

	/**
	 * Keeps the raw type text and the enum parsed from it; retrieve goes through this setter so
	 * both update together.
	 */
	public void setDevc_clsid(String devc_clsid) {
		this.devc_clsid_cdata = devc_clsid;
		this.devc_clsid = EnumHelper.getEnumFromString(DeviceTypeEnum.class, devc_clsid);
	}

	public String getRoom_label() {
		return room_label;
	}

	public void setRoom_label(String room_label) {
		this.room_label = room_label;
	}

	public DeviceCategoryEnum getCatg_clsid() {
		return catg_clsid;
	}

	public String getCatg_clsid_cdata() {
		return catg_clsid_cdata;
	}

	public void setCatg_clsid(String catgClsid) {
		this.catg_clsid_cdata = catgClsid;
		this.catg_clsid = EnumHelper.getEnumFromString(DeviceCategoryEnum.class, catgClsid);
	}

	public String getConn_clsid_cdata() {
		return conn_clsid_cdata;
	}

	public void setConn_clsid_cdata(String conn_clsid_cdata) {
		this.conn_clsid_cdata = conn_clsid_cdata;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public boolean isFeedback_enbl() {
		return feedback_enbl;
	}

	public void setFeedback_enbl(boolean feedback_enbl) {
		this.feedback_enbl = feedback_enbl;
	}
    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

	public List<Action> getActions() {
		return actions;
	}

	public void addActions(Action action) {
		this.actions.add(action);
	}

	public void setActions(ArrayList<Action> actions) {
		this.actions = actions;
	}

	public String getDomainCLSID() {
		return domainCLSID;
	}

	public void setDomainCLSID(String domainCLSID) {
		this.domainCLSID = domainCLSID;
	}

	public String getFamilyCLSID() {
		return familyCLSID;
	}

	public void setFamilyCLSID(String familyCLSID) {
		this.familyCLSID = familyCLSID;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getOrderView() {
		return orderView;
	}

	public void setOrderView(int orderView) {
		this.orderView = orderView;
	}

	public String getPageCLSID() {
		return pageCLSID;
	}

	public void setPageCLSID(String pageCLSID) {
		this.pageCLSID = pageCLSID;
	}

	public String getPicture_key() {
		return pictureKey;
	}

	public void setPictureKey(String pictureKey) {
		this.pictureKey = pictureKey;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getRoomKey() {
		return roomKey;
	}

	public void setRoomKey(String roomKey) {
		this.roomKey = roomKey;
	}

	/**
	 * Returns the live map rather than a copy, so callers' changes and the cast in retrieve work
	 * on the same object.
	 */
	public Map<String, ? extends IStateDescriptor> getStates() {
		return states;
	}

	public StateDescriptor getState(String stateClsidCdata) {
		if(states != null) {
			return states.get(stateClsidCdata);
		}
		else {
			return null;
		}
	}
	
	/**
	 * A null filter behaves like getState(String). Otherwise the key is parsed to a
	 * DeviceStateEnum, and the state is returned only if that enum is in the filter. For example,
	 * a key whose enum is missing from the filter yields null even when the map holds the state.
	 */
	public StateDescriptor getState(List<DeviceStateEnum> stateFilter, String stateClsidCdata) {
		if(states != null) {
			if(stateFilter == null) {
				return states.get(stateClsidCdata);
			}
			else {
				DeviceStateEnum type = EnumHelper.getEnumFromString(DeviceStateEnum.class, stateClsidCdata);
				if(type != null && stateFilter.indexOf(type) != -1) {
					return states.get(stateClsidCdata);
				}
				else {
					return null;
				}
			}
		}
		else {
			return null;
		}
	}

	public void addState(StateDescriptor state) {
        // States without a key are dropped, since they could not be looked up later.
        if(state == null || state.getState_clsid_cdata() == null) {
            return;
        }
		if(states == null) {
			states = new HashMap<>();
		}
		states.put(state.getState_clsid_cdata(), state);
	}
	
	public void setStates(Map<String, StateDescriptor> states) {
		this.states = states;
	}

	/**
	 * True when there are no states or when every state reports isValueInited; one uninitialized
	 * state makes it false.
	 */
	public boolean getAllStateInited() {
		if(states != null) {
			for (Map.Entry<String, StateDescriptor> entry : states.entrySet()) {
				if(!entry.getValue().isValueInited()) {
					return false;
				}
			}
		}
		return true;
	}

	public List<Ambiance> getAmbiances() {
		return ambiances;
	}

	public void setAmbiances(ArrayList<Ambiance> ambiances) {
		this.ambiances = ambiances;
	}

	@Override
	public List<AlarmProperty> getAlarmProperties() {
		return alarmProperties;
	}

	public void setAlarmProperties(ArrayList<AlarmProperty> alarmProperties) {
		this.alarmProperties = alarmProperties;
	}

	public boolean hideFromSmall() {
		return this.devc_clsid == DeviceTypeEnum.VARUNA;
	}

	/**
	 * Does not copy device_key, siteKey, feedback_enbl, conn_clsid_cdata, ambiances or
	 * alarmProperties. Callers that need those set them afterwards, as the device list task does
	 * for the last three.
	 */
	public void retrieve(DeviceDescriptor deviceDescriptor) {
		if(deviceDescriptor == null) {
			return;
		}

		this.roomKey = deviceDescriptor.getRoomKey();
		this.label = deviceDescriptor.getLabel();
		this.room_label = deviceDescriptor.getRoom_label();
		this.pictureKey = deviceDescriptor.getPicture_key();
		this.resume = deviceDescriptor.getResume();
		this.orderView = deviceDescriptor.getOrderView();
		this.alarm = deviceDescriptor.isAlarm();
		this.power = deviceDescriptor.getPower();
		this.setDevc_clsid(deviceDescriptor.getDevc_clsid_cdata());
		this.setCatg_clsid(deviceDescriptor.getCatg_clsid_cdata());
		this.domainCLSID = deviceDescriptor.getDomainCLSID();
		this.familyCLSID = deviceDescriptor.getFamilyCLSID();
		this.pageCLSID = deviceDescriptor.getPageCLSID();
		// Actions and states are taken by reference, so this object and the source then share the
		// same list and map; null sources leave the current ones in place.
		if (deviceDescriptor.getActions() != null) {
			this.actions = deviceDescriptor.getActions();
		}
		if (deviceDescriptor.getStates() != null) {
			this.states = (Map<String, StateDescriptor>) deviceDescriptor.getStates();
		}
	}
}
