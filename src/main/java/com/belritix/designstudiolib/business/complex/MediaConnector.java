/*
 * Keeps a process-wide registry linking media list widgets to the media switch widgets that
 * control them, so that a list can forward an action to its switch. A switch registers under an
 * int key built from its page key and the linked list key, or else from its page class id and the
 * list index. executeAction rebuilds the same key from the list's own widget key or template index
 * and calls the matching switch. reset drops the singleton so the next getInstance starts empty.
 */
package com.belritix.designstudiolib.business.complex;

import android.util.SparseArray;

public class MediaConnector {
    /**
     * Created lazily by getInstance and cleared and discarded by reset.
     */
    private static MediaConnector instance;

    /**
     * SparseArray.put replaces an existing entry, so a second switch that yields the same key
     * replaces the first.
     */
    private SparseArray<MediaSwitch> mediaswitch_array = new SparseArray<>();

    public static MediaConnector getInstance() {
        if (instance == null)
            instance = new MediaConnector();
        return instance;
    }

    public static void reset() {
        if (instance != null)
            instance.clear();
        instance = null;
    }

    public void clear() {
        mediaswitch_array.clear();
    }

    public void addConnection(MediaSwitch ms) {
        if (ms == null || ms.getWidgetDescriptor() == null)
            return;

        // The key-based link is preferred and the index-based link is used only when the key pair
        // is missing. A switch with neither pair is never registered.
        if (ms.getWidgetDescriptor().getParameters2().widget_medialist_key != null
                && ms.getWidgetDescriptor().getPageKey() != null) {
            int hash = mediaSwitchWidgetHashCode(ms.getWidgetDescriptor().getPageKey(), ms.getWidgetDescriptor().getParameters2().widget_medialist_key);
            mediaswitch_array.put(hash, ms);

        } else if (ms.getWidgetDescriptor().getParameters2().widget_medialist_index != null
                && ms.getWidgetDescriptor().getPageClsid() != null) {
            int hash = mediaSwitchWidgetHashCode(ms.getWidgetDescriptor().getPageClsid(), ms.getWidgetDescriptor().getParameters2().widget_medialist_index);
            mediaswitch_array.put(hash, ms);
        }
    }

    /**
     * This mirrors addConnection's branch choice exactly, so it removes the entry that switch was
     * stored under.
     */
    public void removeConnection(MediaSwitch ms) {
        if (ms == null || ms.getWidgetDescriptor() == null)
            return;

        if (ms.getWidgetDescriptor().getParameters2().widget_medialist_key != null
                && ms.getWidgetDescriptor().getPageKey() != null) {
            int hash = mediaSwitchWidgetHashCode(ms.getWidgetDescriptor().getPageKey(), ms.getWidgetDescriptor().getParameters2().widget_medialist_key);
            mediaswitch_array.delete(hash);

        } else if (ms.getWidgetDescriptor().getParameters2().widget_medialist_index != null
                && ms.getWidgetDescriptor().getPageClsid() != null) {
            int hash = mediaSwitchWidgetHashCode(ms.getWidgetDescriptor().getPageClsid(), ms.getWidgetDescriptor().getParameters2().widget_medialist_index);
            mediaswitch_array.delete(hash);
        }
    }

    public boolean executeAction(MediaList ml, String action) {
        if (ml == null || ml.getWidgetDescriptor() == null)
            return false;

            MediaSwitch ms = null;

            // The list's own widget key must equal the key a switch stored as
            // widget_medialist_key, on the same page key, for the lookup to match.
            if (ml.getWidgetDescriptor().getWidgetKey() != null
                    && ml.getWidgetDescriptor().getPageKey() != null) {
                int hash = mediaSwitchWidgetHashCode(ml.getWidgetDescriptor().getPageKey(), ml.getWidgetDescriptor().getWidgetKey());
                ms = mediaswitch_array.get(hash);

            } else if (ml.getWidgetDescriptor().getTemplateIndex() >= 0
                    && ml.getWidgetDescriptor().getPageClsid() != null) {
                int hash = mediaSwitchWidgetHashCode(ml.getWidgetDescriptor().getPageClsid(), ml.getWidgetDescriptor().getTemplateIndex());
                ms = mediaswitch_array.get(hash);
            }

            // Returns false when no switch is registered for this list; otherwise it passes on the
            // switch's own result.
            if (ms != null)
                return ms.executeAction(action);
        return false;
    }

    /**
     * The result is 31 times (31 + hash of the first argument) plus the hash of the second, with
     * null counting as 0. With both arguments null: 31 * 31 = 961.
     */
    public static int mediaSwitchWidgetHashCode(String pageKey, String widgetKey) {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pageKey == null) ? 0 : pageKey.hashCode());
        result = prime * result + ((widgetKey == null) ? 0 : widgetKey.hashCode());
        return result;
    }

    /**
     * Integer.hashCode is the value itself, so a null class id with index 2 gives 31 * 31 + 2 =
     * 963.
     */
    public static int mediaSwitchWidgetHashCode(String pageClsid, Integer templateIndex) {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pageClsid == null) ? 0 : pageClsid.hashCode());
        result = prime * result + ((templateIndex == null) ? 0 : templateIndex.hashCode());
        return result;
    }
}
