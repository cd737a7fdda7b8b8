/*
 * Holds keys, labels and state references for one widget input as mutable fields with getters and
 * setters. It implements Serializable, so every field, including the StateDescriptor, is written
 * with the object. Only setStateCLSID does any work: it stores the state identifier and also
 * derives stateType from it, and stateType has no setter of its own.
 */
package com.belritix.designstudiolib.model;

import helpers.EnumHelper;

import java.io.Serializable;

import model.action.ActionTargetTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class WidgetInput implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable after class changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 7214060466385210992L;


    // ---------- Private members
	private String deviceCLSID;
	private String targetKey;
	private String targetLabel;
    private String inputKey;
    private String name;
    private String pageKey;
	private String projectKey;
    private int propertyNumber;
    private String siteKey;
    private String stateCLSID;
    /**
     * Derived from stateCLSID through EnumHelper; it changes only when the CLSID is set through
     * setStateCLSID.
     */
    private DeviceStateEnum stateType;
	private String stateLabel;
    private String widgetKey;
    /**
     * Serialized with the rest of the object, so a non-null state whose runtime class isn't
     * Serializable makes writeObject throw NotSerializableException.
     */
    private StateDescriptor state;
	private ActionTargetTypeEnum targetType;

    // ---------- Public accessors

	public String getDeviceCLSID() {
		return deviceCLSID;
	}
	public void setDeviceCLSID(String deviceCLSID) {
		this.deviceCLSID = deviceCLSID;
	}

	public String getTargetKey() {
		return targetKey;
	}
	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public String getTargetLabel() {
		return targetLabel;
	}
	public void setTargetLabel(String targetLabel) {
		this.targetLabel = targetLabel;
	}

    public String getInputKey()
    {
        return inputKey;
    }
    public void setInputKey(String _inputKey)
    {
        this.inputKey = _inputKey;
    }

    public String getName()
    {
        return name;
    }
    public void setName(String _name)
    {
        this.name = _name;
    }

    public String getPageKey()
    {
        return pageKey;
    }
    public void setPageKey(String _pageKey)
    {
        this.pageKey = _pageKey;
    }

	public String getProjectKey() {
		return projectKey;
	}
	public void setProjectKey(String projectKey) {
		this.projectKey = projectKey;
	}

    public int getPropertyNumber()
    {
        return propertyNumber;
    }
    public void setPropertyNumber(int _propertyNumber)
    {
        this.propertyNumber = _propertyNumber;
    }

    public String getSiteKey()
    {
        return siteKey;
    }
    public void setSiteKey(String _siteKey)
    {
        this.siteKey = _siteKey;
    }

    public String getStateCLSID()
    {
        return stateCLSID;
    }
    /**
     * Sets both fields together, so stateType reflects the last CLSID passed here.
     */
    public void setStateCLSID(String _stateCLSID)
    {
        this.stateCLSID = _stateCLSID;
		this.stateType = EnumHelper.getEnumFromString(DeviceStateEnum.class, _stateCLSID);
    }

	public DeviceStateEnum getStateType() {
		return stateType;
	}

	public String getStateLabel() {
		return stateLabel;
	}
	public void setStateLabel(String stateLabel) {
		this.stateLabel = stateLabel;
	}

    public String getWidgetKey()
    {
        return widgetKey;
    }
    public void setWidgetKey(String _widgetKey)
    {
        this.widgetKey = _widgetKey;
    }

	public StateDescriptor getState() {
		return state;
	}
	public void setState(StateDescriptor state) {
		this.state = state;
	}

	public ActionTargetTypeEnum getTargetType() {
		return targetType;
	}

	public void setTargetType(ActionTargetTypeEnum targetType) {
		this.targetType = targetType;
	}
}
