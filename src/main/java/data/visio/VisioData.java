/*
 * Holds the visiophone list and two availability flags, one for P2P and one for proxy, in a lazily
 * created singleton. clear empties the list and resets both flags while holding the list's
 * monitor. reset calls clear and then drops the instance, so the next getInstance starts from
 * defaults.
 */
package data.visio;

import java.util.ArrayList;

import model.camera.Visiophone;

public class VisioData {
    private static VisioData instance = null;

    /**
     * Creates the instance on first use, and later calls return that same object until reset
     * discards it.
     */
    public static VisioData getInstance() {
        if (VisioData.instance == null) {
            VisioData.instance = new VisioData();
        }
        return VisioData.instance;
    }

    public static void reset() {
        if (instance == null) {
            return;
        }
        // clear runs first, so the list held by the old instance is emptied even for callers that
        // still hold it from getVisiophone.
        clear();
        instance = null;
    }

    public static void clear() {
        if (instance == null) {
            return;
        }
        // no list loaded yet: nothing to lock on, only reset the flags
        if (instance.visiophone == null) {
            instance.mHaveP2PVisiophone = false;
            instance.mHaveProxyVisiophone = false;
            return;
        }
        // The lock is taken on the list object, not on the instance. Afterwards the field is null,
        // so a second clear takes the early return above.
        synchronized (instance.visiophone) {
            instance.visiophone.clear();
            instance.visiophone = null;

            instance.mHaveP2PVisiophone = false;
            instance.mHaveProxyVisiophone = false;
        }
    }

    private ArrayList<Visiophone> visiophone = null;
    public ArrayList<Visiophone> getVisiophone() {
        return this.visiophone;
    }
    /**
     * Stores the caller's list by reference, so a later clear empties that same list object.
     */
    public void setVisiophone(ArrayList<Visiophone> visiophone) {
        this.visiophone = visiophone;
    }

    private boolean mHaveP2PVisiophone = false;
    public boolean haveP2PVisiophone() {
        return this.mHaveP2PVisiophone;
    }
    public void setHaveP2PVisiophone(boolean mHaveP2PVisiophone) {
        this.mHaveP2PVisiophone = mHaveP2PVisiophone;
    }

    private boolean mHaveProxyVisiophone = false;
    public boolean haveProxyVisiophone() {
        return this.mHaveProxyVisiophone;
    }
    public void setHaveProxyVisiophone(boolean mHaveProxyVisiophone) {
        this.mHaveProxyVisiophone = mHaveProxyVisiophone;
    }
}
