/*
 * Runs asynchronous fetches of Hue light, scene and group lists per user and writes the results
 * into PhilipsHueData. For each kind it keeps two flag arrays keyed by the same hash
 * PhilipsHueData uses: one marks a fetch in flight, the other a finished fetch whose result is
 * stored. The get methods return cached data only once loaded; otherwise they start a fetch and
 * return null, and callers wait for PhilipsHueData's change notification and ask again. Unload and
 * clear reset the flags, which also makes any response still in flight be dropped.
 */
package data.lighting.philipshue;

import android.util.SparseBooleanArray;

import data.lighting.philipshue.request.GetHueGroupListTask;
import data.lighting.philipshue.request.GetHueLightListTask;
import data.lighting.philipshue.request.GetHueSceneListTask;

import java.util.List;

import model.lighting.philipshue.HueGroupDescriptor;
import model.lighting.philipshue.HueLightDescriptor;
import model.lighting.philipshue.HueSceneDescriptor;

public class PhilipsHueDataLoader {

    /**
     * Created lazily; reset discards it, while clear only wipes flags and leaves PhilipsHueData's
     * lists alone.
     */
    private static PhilipsHueDataLoader instance = null;

    public static PhilipsHueDataLoader getInstance() {
        if(instance == null) {
            instance = new PhilipsHueDataLoader();
        }
        return instance;
    }

    public static void reset() {
        if(instance == null) {
            return;
        }
        clear();
        instance = null;
    }

    public static void clear() {
        if(instance == null) {
            return;
        }
        // An absent key reads as false, so after this every pending response listener finds its
        // loading flag off and discards its result.
        synchronized (instance.hueLightListLoading) {
            instance.hueLightListLoading.clear();
        }
        synchronized (instance.hueLightListLoaded) {
            instance.hueLightListLoaded.clear();
        }
        synchronized (instance.hueSceneListLoading) {
            instance.hueSceneListLoading.clear();
        }
        synchronized (instance.hueSceneListLoaded) {
            instance.hueSceneListLoaded.clear();
        }
        synchronized (instance.hueGroupListLoading) {
            instance.hueGroupListLoading.clear();
        }
        synchronized (instance.hueGroupListLoaded) {
            instance.hueGroupListLoaded.clear();
        }
    }


    /**
     * Per kind, loading true means a task is outstanding for that key and loaded true means its
     * result has been stored; absent keys read as false.
     */
    private SparseBooleanArray hueLightListLoading = new SparseBooleanArray();
    private SparseBooleanArray hueLightListLoaded = new SparseBooleanArray();
    private SparseBooleanArray hueSceneListLoading = new SparseBooleanArray();
    private SparseBooleanArray hueSceneListLoaded = new SparseBooleanArray();
    private SparseBooleanArray hueGroupListLoading = new SparseBooleanArray();
    private SparseBooleanArray hueGroupListLoaded = new SparseBooleanArray();

    public List<HueLightDescriptor> getHueLightList(String userHash) {
        // Null here means not ready yet rather than empty: the first call starts the fetch, and
        // repeated calls while it runs return early inside loadHueLightList.
        if(!isHueLightListLoaded(userHash)){
            loadHueLightList(userHash);
            return null;
        }
        return PhilipsHueData.getInstance().getHueLightList(userHash);
    }

    public boolean isHueLightListLoaded(String userHash) {
        int hashMapKey = PhilipsHueData.hueLightHashCode(userHash);
        synchronized (hueLightListLoading) {
            // An in-flight fetch takes precedence, so a key reads as not loaded while its loading
            // flag is set, including the brief window in loadHueLightList before it checks the
            // loaded flag.
            if(hueLightListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (hueLightListLoaded) {
            if(hueLightListLoaded.get(hashMapKey)) {
                return true;
            }
            return false;
        }
    }

    public void loadHueLightList(final String userHash) {
        final int hashMapKey = PhilipsHueData.hueLightHashCode(userHash);
        // Testing and setting the loading flag under one lock lets concurrent callers start at
        // most one task per key.
        synchronized (hueLightListLoading) {
            if(hueLightListLoading.get(hashMapKey)){
                return;
            }
            hueLightListLoading.put(hashMapKey, true);
        }
        synchronized (hueLightListLoaded) {
            // Already loaded: undo the flag set just above and skip the fetch; a fresh fetch needs
            // unloadHueLightList, clear or reset first.
            if(hueLightListLoaded.get(hashMapKey)){
                synchronized (hueLightListLoading) {
                    hueLightListLoading.put(hashMapKey, false);
                }
                return;
            }
        }
        GetHueLightListTask task = new GetHueLightListTask(userHash);
        task.setOnGetHueLightListTaskResponseListener(new GetHueLightListTask.OnGetHueLightListResponseListener() {

            @Override
            public void onResponse(String userHash, List<HueLightDescriptor> response) {
                // Drop results that arrive after the load was cancelled or unloaded
                synchronized (hueLightListLoading) {
                    if(!hueLightListLoading.get(hashMapKey)){
                        return;
                    }
                }

                // A null response reaches the setter and removes the slot, yet the key is still
                // marked loaded below, so getHueLightList then returns null without fetching
                // again.
                PhilipsHueData.getInstance().setHueLightList(userHash, response);

                // Loaded is set before loading is cleared, so isHueLightListLoaded never sees both
                // false during completion; the reverse order would let a concurrent
                // getHueLightList start a second fetch.
                synchronized (hueLightListLoaded) {
                    hueLightListLoaded.put(hashMapKey, true);
                }
                synchronized (hueLightListLoading) {
                    hueLightListLoading.put(hashMapKey, false);
                }
                // Observers are told only after both flags are settled, so re-reading through
                // getHueLightList returns the stored list.
                PhilipsHueData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String userHash) {
                synchronized (hueLightListLoading) {
                    // Only the in-flight flag is dropped and loaded keeps its previous value, so
                    // the next getHueLightList tries the fetch again.
                    hueLightListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    public void unloadHueLightList(final String userHash) {
        final int hashMapKey = PhilipsHueData.hueLightHashCode(userHash);
        synchronized (hueLightListLoading) {
            // Setting the flag to false is enough for a pending onResponse to discard its result,
            // since it proceeds only while the flag is true.
            hueLightListLoading.put(hashMapKey, false);

        }
        synchronized (hueLightListLoaded) {
            hueLightListLoaded.delete(hashMapKey);
        }
        // Null removes the cached list from PhilipsHueData; no change notification is sent here.
        PhilipsHueData.getInstance().setHueLightList(userHash, null);
    }


    /**
     * Same flow as getHueLightList, using the scene flags and hueSceneHashCode.
     */
    public List<HueSceneDescriptor> getHueSceneList(String userHash) {
        if(!isHueSceneListLoaded(userHash)){
            loadHueSceneList(userHash);
            return null;
        }
        return PhilipsHueData.getInstance().getHueSceneList(userHash);
    }

    public boolean isHueSceneListLoaded(String userHash) {
        int hashMapKey = PhilipsHueData.hueSceneHashCode(userHash);
        synchronized (hueSceneListLoading) {
            if(hueSceneListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (hueSceneListLoaded) {
            if(hueSceneListLoaded.get(hashMapKey)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Mirrors loadHueLightList: one task per key at a time, no refetch once loaded, and responses
     * dropped if the flag was cleared meanwhile.
     */
    public void loadHueSceneList(final String userHash) {
        final int hashMapKey = PhilipsHueData.hueSceneHashCode(userHash);
        synchronized (hueSceneListLoading) {
            if(hueSceneListLoading.get(hashMapKey)){
                return;
            }
            hueSceneListLoading.put(hashMapKey, true);
        }
        synchronized (hueSceneListLoaded) {
            if(hueSceneListLoaded.get(hashMapKey)){
                synchronized (hueSceneListLoading) {
                    hueSceneListLoading.put(hashMapKey, false);
                }
                return;
            }
        }
        GetHueSceneListTask task = new GetHueSceneListTask(userHash);
        task.setOnGetHueSceneListTaskResponseListener(new GetHueSceneListTask.OnGetHueSceneListResponseListener() {

            @Override
            public void onResponse(String userHash, List<HueSceneDescriptor> response) {
                // Drop results that arrive after the load was cancelled or unloaded
                synchronized (hueSceneListLoading) {
                    if(!hueSceneListLoading.get(hashMapKey)){
                        return;
                    }
                }

                PhilipsHueData.getInstance().setHueSceneList(userHash, response);

                synchronized (hueSceneListLoaded) {
                    // As with lights, loaded is set before loading is cleared so no concurrent
                    // caller starts a duplicate scene fetch.
                    hueSceneListLoaded.put(hashMapKey, true);
                }
                synchronized (hueSceneListLoading) {
                    hueSceneListLoading.put(hashMapKey, false);
                }
                PhilipsHueData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String userHash) {
                synchronized (hueSceneListLoading) {
                    // A cancelled scene fetch leaves loaded unchanged, so a later get retries.
                    hueSceneListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both scene flags and the cached scene list; a response still in flight is then
     * discarded.
     */
    public void unloadHueSceneList(final String userHash) {
        final int hashMapKey = PhilipsHueData.hueSceneHashCode(userHash);
        synchronized (hueSceneListLoading) {
            hueSceneListLoading.put(hashMapKey, false);

        }
        synchronized (hueSceneListLoaded) {
            hueSceneListLoaded.delete(hashMapKey);
        }
        PhilipsHueData.getInstance().setHueSceneList(userHash, null);
    }


    /**
     * Same flow for groups, keyed by hueGroupHashCode, which yields the same int as the light and
     * scene keys for a given user.
     */
    public List<HueGroupDescriptor> getHueGroupList(String userHash) {
        if(!isHueGroupListLoaded(userHash)){
            loadHueGroupList(userHash);
            return null;
        }
        return PhilipsHueData.getInstance().getHueGroupList(userHash);
    }

    public boolean isHueGroupListLoaded(String userHash) {
        int hashMapKey = PhilipsHueData.hueGroupHashCode(userHash);
        synchronized (hueGroupListLoading) {
            if(hueGroupListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (hueGroupListLoaded) {
            if(hueGroupListLoaded.get(hashMapKey)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Mirrors loadHueLightList for groups, with the same lock-guarded test-and-set on the loading
     * flag.
     */
    public void loadHueGroupList(final String userHash) {
        final int hashMapKey = PhilipsHueData.hueGroupHashCode(userHash);
        synchronized (hueGroupListLoading) {
            if(hueGroupListLoading.get(hashMapKey)){
                return;
            }
            hueGroupListLoading.put(hashMapKey, true);
        }
        synchronized (hueGroupListLoaded) {
            if(hueGroupListLoaded.get(hashMapKey)){
                synchronized (hueGroupListLoading) {
                    hueGroupListLoading.put(hashMapKey, false);
                }
                return;
            }
        }
        GetHueGroupListTask task = new GetHueGroupListTask(userHash);
        task.setOnGetHueGroupListTaskResponseListener(new GetHueGroupListTask.OnGetHueGroupListResponseListener() {

            @Override
            public void onResponse(String userHash, List<HueGroupDescriptor> response) {
                // Drop results that arrive after the load was cancelled or unloaded
                synchronized (hueGroupListLoading) {
                    if(!hueGroupListLoading.get(hashMapKey)){
                        return;
                    }
                }

                PhilipsHueData.getInstance().setHueGroupList(userHash, response);

                synchronized (hueGroupListLoaded) {
                    // Same ordering as for lights: loaded before clearing loading, then notify.
                    hueGroupListLoaded.put(hashMapKey, true);
                }
                synchronized (hueGroupListLoading) {
                    hueGroupListLoading.put(hashMapKey, false);
                }
                PhilipsHueData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String userHash) {
                synchronized (hueGroupListLoading) {
                    // A cancelled group fetch leaves loaded unchanged, so a later get retries.
                    hueGroupListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both group flags and the cached group list; a pending response for this key is then
     * discarded.
     */
    public void unloadHueGroupList(final String userHash) {
        final int hashMapKey = PhilipsHueData.hueGroupHashCode(userHash);
        synchronized (hueGroupListLoading) {
            hueGroupListLoading.put(hashMapKey, false);

        }
        synchronized (hueGroupListLoaded) {
            hueGroupListLoaded.delete(hashMapKey);
        }
        PhilipsHueData.getInstance().setHueGroupList(userHash, null);
    }


}
