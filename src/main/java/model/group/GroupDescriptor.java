/*
 * Describes a group as an action target: its key, label, summary, family, picture key, order,
 * actions, its own state descriptors, and the devices it contains. The family enum is converted
 * from a raw class-id string in setFamily, and state lookups read a map of descriptors.
 * getHaveStateChanged compares two snapshots of a group, first by label and states, then device by
 * device through DeviceGroup.getHaveStateChanged. The action list and state map start empty while
 * the device list starts null, so callers must allow for a missing device list.
 */
package model.group;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.TargetDescriptor;
import model.action.ActionDescriptor;
import model.action.ActionTargetTypeEnum;
import model.action.IActionDescriptor;
import model.device.IObjectWithAction;
import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

public class GroupDescriptor extends TargetDescriptor implements Serializable, IObjectWithState, IObjectWithAction {

    private static final long serialVersionUID = 755489895912120432L;
    private String group_key;
    private String label;
    private String resume;
    private String family_cdata;
    private FamilyGroupEnum family;
    private String picture_key;
    /**
     * Defaults to 0 when never set.
     */
    private int order;
    /**
     * Starts empty so a default-constructed group reports no actions instead of null; the full
     * constructor and setActions may replace it with any list, including null.
     */
    private List<? extends IActionDescriptor> actions = new ArrayList<IActionDescriptor>();
    /**
     * Starts empty, is filled through addState or replaced through setStates; the lookups and the
     * comparison here all allow it to be null.
     */
    private Map<String, StateDescriptor> states = new HashMap<String, StateDescriptor>();
    /**
     * Stays null until set; getHaveStateChanged counts a null list as empty.
     */
    private ArrayList<DeviceGroup> devices_groups;

    public GroupDescriptor() {
    }

    public GroupDescriptor(String groupKey, String label, String resume, String family_cdata, ArrayList<ActionDescriptor> actions, Map<String, StateDescriptor> states, ArrayList<DeviceGroup> devices) {
        this.group_key = groupKey;
        this.label = label;
        this.resume = resume;
        this.actions = actions;
        this.states = states;
        this.devices_groups = devices;
        // Routed through setFamily so family_cdata and the converted family are filled together;
        // order and picture_key are left at their defaults.
        this.setFamily(family_cdata);
    }

    public String getGroup_key() {
        return group_key;
    }

    public void setGroup_key(String group_key) {
        this.group_key = group_key;
    }

    @Override
    public ActionTargetTypeEnum getTargetType() {
        // Marks this target as a group; getKey supplies group_key as its key.
        return ActionTargetTypeEnum.GROUP;
    }

    @Override
    public String getKey() {
        return this.getGroup_key();
    }



    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public FamilyGroupEnum getFamily() {
        return family;
    }

    public String getFamily_cdata() {
        return family_cdata;
    }

    /**
     * Keeps the raw family string next to the FamilyGroupEnum converted from it by EnumHelper, so
     * the raw text is still there whatever the conversion yields.
     */
    public void setFamily(String family_clsid) {
        this.family_cdata = family_clsid;
        this.family = EnumHelper.getEnumFromString(FamilyGroupEnum.class, family_clsid);
    }

    @Override
    public List<? extends IActionDescriptor> getActions() {
        return actions;
    }

    public void setActions(ArrayList<ActionDescriptor> actions) {
        this.actions = actions;
    }

    public ArrayList<DeviceGroup> getDevices_groups() {
        return devices_groups;
    }

    public void setDevices_groups(ArrayList<DeviceGroup> devices_groups) {
        this.devices_groups = devices_groups;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPicture_key() {
        return picture_key;
    }

    public void setPicture_key(String picture_key) {
        this.picture_key = picture_key;
    }

    /**
     * Return true if a different state is detected
     *
     * @param o1
     * @param o2
     * @return
     */
    public static boolean getHaveStateChanged(GroupDescriptor o1, GroupDescriptor o2) {
        // A null on either side counts as a change, and a label difference counts only when both
        // labels are non-null.
        if (o1 == null || o2 == null) {
            return true;
        }
        boolean stop = false;

        if (o1.getLabel() != null && o2.getLabel() != null && o1.getLabel().equals(o2.getLabel()) == false) {
            return true;
        }

        // Null state maps count as size 0; a differing count is a change at once.
        int lengthOldState = 0;
        if (o1.getStates() != null) {
            lengthOldState = o1.getStates().size();
        }
        int lengthNewState = 0;
        if (o2.getStates() != null) {
            lengthNewState = o2.getStates().size();
        }
        if (lengthOldState != lengthNewState) {
            return true;
        }

        // Unlike DeviceGroup, having zero states does not end the method here; it goes on to
        // compare the devices.
        if (lengthOldState > 0) {
            for (Map.Entry<String, ? extends IStateDescriptor> stateEntry : o1.getStates().entrySet()) {
                IStateDescriptor currentStateObj = stateEntry.getValue();
                // Uses the same per-state rules as DeviceGroup. States with a null class id or
                // index list are skipped, and only the first state in o2 with the same class id is
                // compared. A differing index count, a missing index, or values that are not both
                // null and not equal under both equals and valueEquals all mark a change.
                if (currentStateObj.getState_clsid() != null && currentStateObj.getIndexes() != null) {

                    boolean foundKeyOnNewState = false;
                    for (Map.Entry<String, ? extends IStateDescriptor> lastStateEntry : o2.getStates().entrySet()) {
                        IStateDescriptor lastStateObj = lastStateEntry.getValue();
                        if (lastStateObj.getState_clsid() != null && lastStateObj.getIndexes() != null) {
                            if (currentStateObj.getState_clsid() == lastStateObj.getState_clsid()) {

                                if (currentStateObj.getIndexes().size() != lastStateObj.getIndexes().size()) {
                                    foundKeyOnNewState = true;
                                    stop = true;
                                    break;
                                }
                                //Check equality between states

                                for (Integer indexObj1 : currentStateObj.getIndexes()) {
                                    if (indexObj1 == null) {
                                        continue;
                                    }
                                    boolean foundIndexOnO2 = false;
                                    for (Integer indexObj2 : lastStateObj.getIndexes()) {
                                        if (indexObj1.equals(indexObj2)) {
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
                    // A state of o1 with no class-id match in o2 is a change.
                    if (foundKeyOnNewState == false) {
                        stop = true;
                    }
                    if (stop == true) {
                        break;
                    }
                }
            }
        }

        // Devices are compared only when no state difference was found.
        if (stop == false) {
            int lengthOldDeviceGroup = 0;
            if (o1.getDevices_groups() != null) {
                lengthOldDeviceGroup = o1.getDevices_groups().size();
            }
            int lengthNewDeviceGroup = 0;
            if (o2.getDevices_groups() != null) {
                lengthNewDeviceGroup = o2.getDevices_groups().size();
            }
            // A null device list counts as 0 devices, so a null list and an empty list are treated
            // alike.
            if (lengthOldDeviceGroup != lengthNewDeviceGroup) {
                return true;
            }
            if (lengthOldDeviceGroup == 0) {
                return false;
            } else {
                // Devices are paired by position, so the same devices in another order count as a
                // change when their labels or states differ. Example: [a, b] against [b, a], where
                // a and b have different labels, pairs a with b at index 0, the labels differ, and
                // the method returns true.
                for (int i = 0; i < lengthOldDeviceGroup; i++) {
                    DeviceGroup o1DeviceGroup = o1.getDevices_groups().get(i);
                    DeviceGroup o2DeviceGroup = o2.getDevices_groups().get(i);
                    // Two nulls at the same position match; a null on only one side is a change.
                    if (o1DeviceGroup == null && o2DeviceGroup == null) {
                        continue;
                    }
                    if (o1DeviceGroup == null || o2DeviceGroup == null) {
                        stop = true;
                        break;
                    } else {
                        if (DeviceGroup.getHaveStateChanged(o1DeviceGroup, o2DeviceGroup)) {
                            stop = true;
                            break;
                        }
                    }
                }
            }
        }

        return stop;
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
    public Map<String, ? extends IStateDescriptor> getStates() {
        return this.states;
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

    /**
     * Ignores a null state or one without a raw class id, and creates the map if it was set to
     * null. The state is keyed by its raw class id, so a later state with the same id replaces the
     * earlier one.
     */
    public void addState(StateDescriptor State) {
        if (State == null || State.getState_clsid_cdata() == null) {
            return;
        }
        if (this.states == null) {
            this.states = new HashMap<String, StateDescriptor>();
        }
        this.states.put(State.getState_clsid_cdata(), State);
    }

    public void setStates(Map<String, StateDescriptor> States) {
        this.states = States;
    }

    @Override
    public String getPictureKey() {
        return null;
    }

    @Override
    public boolean haveContent() {
        return true;
    }

    @Override
    public String getSubLabel() {
        return null;
    }
}
