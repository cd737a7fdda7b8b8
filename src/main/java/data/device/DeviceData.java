/*
 * Process-wide cache of device descriptors keyed by string and of state descriptors keyed by an
 * int hash of target type, target key and class id. getState and checkAndStoreState look up or
 * create state entries under a lock on the state array, so callers share one descriptor per key.
 * reset clears both collections and drops the singleton, so the next getInstance starts empty.
 */
package data.device;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import model.device.IDeviceDescriptor;
import model.state.StateDescriptor;

/**
 * Container for devices
 */
public class DeviceData {
    private static DeviceData instance;

    /**
     * put skips a null descriptor or one missing either class id, returning null as though there
     * were no previous value.
     */
    private final Hashtable<String, IDeviceDescriptor> mDevices = new Hashtable<String, IDeviceDescriptor>(){
        private static final long serialVersionUID = 1;

        @Override
        public synchronized IDeviceDescriptor put(String key, IDeviceDescriptor value) {
            if (value == null
                    || value.getCatg_clsid_cdata() == null || value.getDevc_clsid_cdata() == null) {
                return null;
            }
            return super.put(key, value);
        }
    };


    private final SparseArray<StateDescriptor> mStates = new SparseArray<>();


    public static DeviceData getInstance() {
        if (instance == null) {
            instance = new DeviceData();
        }
        return instance;
    }

    public static void reset() {
        if (instance == null) return;
        clear();
        instance = null;
    }

    public static void clear() {
        if (instance == null) return;
        // Each collection is cleared under its own lock, the same objects getState and
        // checkAndStoreState lock on.
        synchronized (instance.mDevices) {
            instance.mDevices.clear();
        }
        synchronized (instance.mStates) {
            instance.mStates.clear();
        }
    }

    /**
     * The lock is held only while the reference is returned; callers that iterate or modify the
     * table do so outside it.
     */
    public Hashtable<String, IDeviceDescriptor> getDevices() {
        synchronized (mDevices) {
            return mDevices;
        }
    }

    public SparseArray<StateDescriptor> getStates() {
        synchronized (mStates) {
            return mStates;
        }
    }

    public StateDescriptor getState(String targetType, String targetKey, String state_clsid, Integer index) {
        int hashCode = StateHashCode(targetType, targetKey, state_clsid);
        StateDescriptor state;
        synchronized (mStates) {
            state = mStates.get(hashCode);
            if (state == null) {
                state = new StateDescriptor();
                state.setState_clsid(state_clsid);
                state.setTargetType(targetType);
                state.setTargetKey(targetKey);
                mStates.put(hashCode, state);
            }

            // A non-null index is appended at most once, so repeated calls with the same index
            // leave the list unchanged. The list is created here the first time an index arrives.
            if (index != null) {
                List<Integer> indexes = state.getIndexes();
                if (indexes == null) {
                    indexes = new ArrayList<>();
                    state.setIndexes(indexes);
                }
                if (!indexes.contains(index)) {
                    indexes.add(index);
                }
            }
        }
        return state;
    }

    public StateDescriptor checkAndStoreState(StateDescriptor stateDescriptor) {
        // Descriptors without a class id are returned as given and never stored.
        if (stateDescriptor.getState_clsid_cdata() == null) return stateDescriptor;
        int hashCode = StateDescriptor.hashCode(stateDescriptor.getTargetType(),
                stateDescriptor.getTargetKey(),stateDescriptor.getState_clsid_cdata());
        synchronized (getStates()) {
            StateDescriptor state = getStates().get(hashCode);

            if (state == null) {
                getStates().put(hashCode, stateDescriptor);
            } else {
                if (stateDescriptor.getLabel() != null) {
                   state.setLabel(stateDescriptor.getLabel());
                }
                if (stateDescriptor.getResume() != null) {
                    state.setResume(stateDescriptor.getResume());
                }
                if (stateDescriptor.getData_type() != null) {
                    state.setData_type(stateDescriptor.getData_type_cdata());
                }
                if (stateDescriptor.getIndexes() != null) {
                    if (state.getIndexes() != null) {
                        for (Integer index : stateDescriptor.getIndexes()) {
                            if (!state.getIndexes().contains(index)) {
                                state.getIndexes().add(index);
                            }
                        }
                    } else state.setIndexes(stateDescriptor.getIndexes());

                }
                stateDescriptor = state;
            }
        }
        return stateDescriptor;
    }

    // Key of a state in mStates, built from its target type, target key and class id
    public static int StateHashCode(String targetType, String targetKey, String state_clsid) {
        // With all three null the key is ((0 + 31) * 31 + 0) * 31 + 0 = 29791. Different triples
        // can produce the same int, and the sparse array then holds one descriptor for both.
        return (((targetType == null ? 0 : targetType.hashCode()) + 31) * 31
                + (targetKey == null ? 0 : targetKey.hashCode())) * 31
                + (state_clsid != null ? state_clsid.hashCode() : 0);
    }
}
