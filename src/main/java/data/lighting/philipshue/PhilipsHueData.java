/*
 * Holds one process-wide cache of Hue light, scene and group lists, each in its own SparseArray
 * keyed by an int derived from a user string, and announces changes to registered Observers.
 * Writers store or remove a slot through the setters and then call notifyDataChanged, so observers
 * can re-read through the getters. Each map is locked on itself, so work on one kind of list does
 * not block the other two.
 */
package data.lighting.philipshue;

import android.util.SparseArray;

import java.util.List;
import java.util.Observable;

import model.lighting.philipshue.HueGroupDescriptor;
import model.lighting.philipshue.HueLightDescriptor;
import model.lighting.philipshue.HueSceneDescriptor;

public class PhilipsHueData extends Observable {

    /**
     * Created lazily by getInstance and discarded by reset; the next getInstance then starts with
     * empty maps.
     */
    private static PhilipsHueData instance = null;

    public static PhilipsHueData getInstance() {
        if(instance == null) {
            instance = new PhilipsHueData();
        }
        return instance;
    }

    public static void reset() {
        if(instance == null) {
            return;
        }
        // Emptying the maps before dropping the reference means code still holding the old
        // instance sees no stale lists.
        clear();
        instance = null;
    }

    public static void clear() {
        if(instance == null) {
            return;
        }
        // The same per-map lock the getters and setters use, so a concurrent reader sees a map
        // either fully before or after it is emptied.
        synchronized (instance.hueLightList) {
            instance.hueLightList.clear();
        }
        synchronized (instance.hueSceneList) {
            instance.hueSceneList.clear();
        }
        synchronized (instance.hueGroupList) {
            instance.hueGroupList.clear();
        }
    }

    public static String DATA_CHANGED = "PHILIPS_HUE_DATA_CHANGED";
    public void notifyDataChanged(){
        // Observable delivers nothing unless setChanged is called first; DATA_CHANGED becomes the
        // argument every observer receives.
        setChanged();
        notifyObservers(DATA_CHANGED);
    }

    private SparseArray<List<HueLightDescriptor>> hueLightList = new SparseArray<>();
    private SparseArray<List<HueSceneDescriptor>> hueSceneList = new SparseArray<>();
    private SparseArray<List<HueGroupDescriptor>> hueGroupList = new SparseArray<>();

    public List<HueLightDescriptor> getHueLightList(String userHash) {
        synchronized (hueLightList) {
            int hueLightHashCode = hueLightHashCode(userHash);
            // Returns null when nothing was stored for this key or when it was removed by passing
            // null to the setter.
            return hueLightList.get(hueLightHashCode);
        }
    }

    public void setHueLightList(String userHash, List<HueLightDescriptor> list) {
        synchronized (hueLightList) {
            int hueLightHashCode = hueLightHashCode(userHash);
            // A null list removes the slot instead of storing null, so a null from the getter only
            // ever means no data.
            if(list != null){
                hueLightList.put(hueLightHashCode, list);
            }
            else {
                hueLightList.remove(hueLightHashCode);
            }
        }
    }

    public List<HueSceneDescriptor> getHueSceneList(String username) {
        synchronized (hueSceneList) {
            int hueSceneHashCode = hueSceneHashCode(username);
            return hueSceneList.get(hueSceneHashCode);
        }
    }

    public void setHueSceneList(String username, List<HueSceneDescriptor> list) {
        synchronized (hueSceneList) {
            int hueSceneHashCode = hueSceneHashCode(username);
            if(list != null){
                hueSceneList.put(hueSceneHashCode, list);
            }
            else {
                hueSceneList.remove(hueSceneHashCode);
            }
        }
    }

    public List<HueGroupDescriptor> getHueGroupList(String username) {
        synchronized (hueGroupList) {
            int hueGroupHashCode = hueGroupHashCode(username);
            return hueGroupList.get(hueGroupHashCode);
        }
    }

    public void setHueGroupList(String username, List<HueGroupDescriptor> list) {
        synchronized (hueGroupList) {
            int hueGroupHashCode = hueGroupHashCode(username);
            if(list != null){
                hueGroupList.put(hueGroupHashCode, list);
            }
            else {
                hueGroupList.remove(hueGroupHashCode);
            }
        }
    }

    /**
     * Computes 31 * 1 + userId.hashCode(), or 31 for a null id; for example "a" (hash 97) gives
     * 128, and large hashes wrap as normal int arithmetic. The scene and group variants compute
     * the same value, so one user gets the same key in all three maps, and distinct ids with equal
     * String hashes share a slot.
     */
    public static int hueLightHashCode(final String userId) {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    public static int hueSceneHashCode(final String userId) {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    public static int hueGroupHashCode(final String userId) {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

}
