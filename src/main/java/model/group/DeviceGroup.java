/*
 * Describes one device inside a group: its labels, a device type converted from a raw class-id
 * string, a map of state descriptors, and a current state. Lookups by state class id read that
 * map, and a type list can filter which states are returned. getHaveStateChanged compares two
 * snapshots state by state, so callers can tell whether a refresh altered anything. Equality and
 * hashing rest on device_label alone, so two entries with the same label are equal in sets and
 * maps even when their states differ.
 */
package model.group;

import android.content.Context;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

public class DeviceGroup implements Serializable, IDeviceLightDescriptor {

    private static final long serialVersionUID = -8293459665926019540L;
    private String device_label;
    private String room_label;
    /**
     * Derived from devc_clsid_cdata; the two stay in step only when both are set through
     * setDevc_clsid.
     */
    private DeviceTypeEnum devc_clsid;
    private String devc_clsid_cdata;
    private Map<String, StateDescriptor> states;
    private DeviceCurrentState deviceCurrentState;


    public DeviceGroup(String device_label, String room_label, String devc_clsid_cdata, Map<String, StateDescriptor> states, DeviceCurrentState deviceCurrentState) {
        this.device_label = device_label;
        this.room_label = room_label;
        // Goes through the setter so the raw class-id string and the enum converted from it are
        // filled together.
        setDevc_clsid(devc_clsid_cdata);
        this.states = states;
        this.deviceCurrentState=deviceCurrentState;
    }

    /**
     * Leaves every field null, including states; the state lookups below treat a null map as
     * having no entries.
     */
    public DeviceGroup() {

    }

    public DeviceCurrentState getDeviceCurrentState(Context context) {//No need for this argument
        return this.deviceCurrentState;
    }

    public void setDeviceCurrentState(DeviceCurrentState deviceCurrentState) {
        this.deviceCurrentState = deviceCurrentState;
    }

    public String getDevice_label() {
        return device_label;
    }

    public void setDevice_label(String device_label) {
        this.device_label = device_label;
    }


    @Override
    public String getRoom_label() {
        return room_label;
    }

    public void setRoom_label(String room_label) {
        this.room_label = room_label;
    }

    @Override
    public DeviceTypeEnum getDevc_clsid() {
        return devc_clsid;
    }

    /**
     * Keeps the raw string exactly as given next to the EnumHelper conversion, so the original
     * text is still there whatever the conversion yields.
     */
    public void setDevc_clsid(String devc_clsid_cdata) {
        this.devc_clsid_cdata = devc_clsid_cdata;
        this.devc_clsid = EnumHelper.getEnumFromString(DeviceTypeEnum.class, devc_clsid_cdata);
    }

    @Override
    public Map<String, ? extends IStateDescriptor> getStates() {
        return this.states;
    }

    public void setStates(Map<String, StateDescriptor> states) {
        this.states = states;
    }

    @Override
    public IStateDescriptor getState(String state_clsid) {
        if (this.states != null) {
            return this.states.get(state_clsid);
        }
        return null;
    }

    @Override
    public StateDescriptor getState(List<DeviceStateEnum> stateTypeList, String state_clsid) {
        if (this.states != null) {
            if (stateTypeList != null) {
                DeviceStateEnum state_type = EnumHelper.getEnumFromString(DeviceStateEnum.class, state_clsid);
                if (state_type == null) {
                    return null;
                }
                if (stateTypeList.indexOf(state_type) == -1) {
                    return null;
                }
            }
            return this.states.get(state_clsid);
        }
        return null;
    }

    @Override
    public boolean getAllStateInited() {
        if (this.states != null) {
            for (Map.Entry<String, StateDescriptor> stateEntry : this.states.entrySet()) {
                if (!stateEntry.getValue().isValueInited()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getLabel() {
        return this.device_label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceGroup other = (DeviceGroup) obj;
        if (this.device_label == null) {
            if (other.device_label != null) {
                return false;
            }
        } else if (!this.device_label.equals(other.device_label)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.device_label == null ? 0 : this.device_label.hashCode();
    }

    /**
     * Return true if a different state is detected
     *
     * @param deviceGroup1
     * @param deviceGroup2
     * @return
     */
    public static boolean getHaveStateChanged(DeviceGroup deviceGroup1, DeviceGroup deviceGroup2) {
        // A null on either side counts as a change.
        if (deviceGroup1 == null || deviceGroup2 == null) {
            return true;
        }
        boolean stop = false;

        // A label difference counts only when both labels are present; a null label on one side is
        // not compared.
        if (deviceGroup1.getLabel() != null && deviceGroup2.getLabel() != null && deviceGroup1.getLabel().equals(deviceGroup2.getLabel()) == false) {
            return true;
        }

        // A null states map counts as size 0, so a null map and an empty map are treated alike,
        // and a differing count is a change.
        int lengthOldState = 0;
        if (deviceGroup1.getStates() != null) {
            lengthOldState = deviceGroup1.getStates().size();
        }
        int lengthNewState = 0;
        if (deviceGroup2.getStates() != null) {
            lengthNewState = deviceGroup2.getStates().size();
        }
        if (lengthOldState != lengthNewState) {
            return true;
        }

        // Neither side has states, and the labels matched or were not compared, so nothing
        // changed.
        if (lengthOldState == 0) {
            return false;
        } else {
            for (Map.Entry<String, ? extends IStateDescriptor> stateEntry : deviceGroup1.getStates().entrySet()) {
                IStateDescriptor currentStateObj = stateEntry.getValue();
                // States whose class id or index list is null are skipped and can never report a
                // change.
                if (currentStateObj.getState_clsid() != null && currentStateObj.getIndexes() != null) {

                    boolean foundKeyOnNewState = false;
                    for (Map.Entry<String, ? extends IStateDescriptor> lastStateEntry : deviceGroup2.getStates().entrySet()) {
                        IStateDescriptor lastStateObj = lastStateEntry.getValue();
                        if (lastStateObj.getState_clsid() != null && lastStateObj.getIndexes() != null) {
                            // Only the first entry of the second group with the same class id is
                            // compared; the break below ends the search there.
                            if (currentStateObj.getState_clsid() == lastStateObj.getState_clsid()) {

                                // A different number of indexes is a change, and the values are
                                // not compared.
                                if (currentStateObj.getIndexes().size() != lastStateObj.getIndexes().size()) {
                                    foundKeyOnNewState = true;
                                    stop = true;
                                    break;
                                }
                                //Check equality between states

                                for (Integer indexObj1 : currentStateObj.getIndexes()) {
                                    // Null indexes are skipped.
                                    if (indexObj1 == null) {
                                        continue;
                                    }
                                    boolean foundIndexOnO2 = false;
                                    for (Integer indexObj2 : lastStateObj.getIndexes()) {
                                        if (indexObj1.equals(indexObj2)) {
                                            // Values match only if both are null, or both are
                                            // non-null and equal under both equals and
                                            // valueEquals; anything else is a change.
                                            if ((currentStateObj.getValue(indexObj1) == null && lastStateObj.getValue(indexObj2) == null) || (currentStateObj.getValue(indexObj1) != null && lastStateObj.getValue(indexObj2) != null &&
                                                    currentStateObj.getValue(indexObj1).equals(lastStateObj.getValue(indexObj2)) &&
                                                    currentStateObj.getValue(indexObj1).valueEquals(lastStateObj.getValue(indexObj2)))) {
                                            } else {
                                                stop = true;
                                            }
                                            foundIndexOnO2 = true;
                                            break;
                                        }
                                    }
                                    // An index missing from the second state is a change. Example:
                                    // indexes [1, 2] against [1, 3] have the same count, index 1
                                    // matches, index 2 is not found, and the method returns true.
                                    if (foundIndexOnO2 == false) {
                                        stop = true;
                                    }
                                    if (stop == true) {
                                        break;
                                    }
                                }
                                foundKeyOnNewState = true;

                                break;
                            }
                        }
                    }
                    // No state with the same class id in the second group is a change.
                    if (foundKeyOnNewState == false) {
                        stop = true;
                    }
                    if (stop == true) {
                        break;
                    }
                }
            }
        }

        // stop becomes true at the first checked state that differs; false means every checked
        // state of the first group found a matching state in the second.
        return stop;
    }


    @Override
    public String getPicture_key() {
        return null;
    }

}
