/*
 * Drives paged loading of alarm history and alarm fault lists into TyxalPlusData, with identical
 * bookkeeping for both kinds. For each list key, built by TyxalPlusData's hash methods, it tracks
 * whether a fetch is in flight, the start row of the last page received, and a generation counter.
 * loadNext requests the page starting at the current stored size, and the task callback writes it
 * into TyxalPlusData, updates the bookkeeping and notifies observers. unload bumps the generation
 * and drops the rows so that a reply still in flight is discarded.
 */
package data.protection.tyxalplus;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import data.protection.tyxalplus.request.GetAlarmFaultObjectListTask;
import data.protection.tyxalplus.request.GetAlarmHistoryObjectListTask;

import java.util.List;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

public class TyxalPlusDataLoader {

    /* --------------------------------------------------------------------- */
    /* Variables membres                                                     */
    /* --------------------------------------------------------------------- */

    private static TyxalPlusDataLoader instance;

    /**
     * True while a fetch for that key is in flight. A missing key reads as false.
     */
    private SparseBooleanArray alarmHistoryListLoading;
    /**
     * Start row of the last history page written for that key. The checks below read a missing key
     * as -1.
     */
    private SparseIntArray alarmHistoryListStartIndexRequested;
    /**
     * Fault-list counterparts of the two history maps above.
     */
    private SparseBooleanArray alarmFaultListLoading;
    private SparseIntArray alarmFaultListStartIndexRequested;
    /**
     * Bumped by each unload. A reply is applied only if the counter still equals the value
     * captured when its fetch started, and a missing key reads as 0.
     */
    private SparseIntArray alarmHistoryListGeneration;
    private SparseIntArray alarmFaultListGeneration;

    /* --------------------------------------------------------------------- */
    /* Constructeur                                                          */
    /* --------------------------------------------------------------------- */

    public TyxalPlusDataLoader() {
        super();

        alarmHistoryListLoading = new SparseBooleanArray();
        alarmHistoryListStartIndexRequested = new SparseIntArray();
        alarmFaultListLoading = new SparseBooleanArray();
        alarmFaultListStartIndexRequested = new SparseIntArray();
        alarmHistoryListGeneration = new SparseIntArray();
        alarmFaultListGeneration = new SparseIntArray();
    }

    /* --------------------------------------------------------------------- */
    /* getInstance                                                           */
    /* --------------------------------------------------------------------- */

    public static TyxalPlusDataLoader getInstance() {
        // Created on the first call.
        if (instance == null) {
            instance = new TyxalPlusDataLoader();
        }

        return instance;
    }

    /* --------------------------------------------------------------------- */
    /* reset                                                                 */
    /* --------------------------------------------------------------------- */

    public static void reset() {
        if (instance == null) return;
        // Clears the flags and start rows before dropping the instance; the generation counters
        // are left as they are.
        clear();
        TyxalPlusDataLoader.instance = null;
    }

    /* --------------------------------------------------------------------- */
    /* clear                                                                 */
    /* --------------------------------------------------------------------- */

    public static void clear() {
        // Resetting the loading flags makes replies already in flight fail the loading check in
        // onResponse, so they are discarded.
        if (instance == null) return;

        synchronized (instance.alarmHistoryListLoading) {
            instance.alarmHistoryListLoading.clear();
        }

        synchronized (instance.alarmHistoryListStartIndexRequested) {
            instance.alarmHistoryListStartIndexRequested.clear();
        }

        synchronized (instance.alarmFaultListLoading) {
            instance.alarmFaultListLoading.clear();
        }

        synchronized (instance.alarmFaultListStartIndexRequested) {
            instance.alarmFaultListStartIndexRequested.clear();
        }
    }

    /* --------------------------------------------------------------------- */
    /* isAlarmHistoryListLoaded                                              */
    /* --------------------------------------------------------------------- */

    public boolean isAlarmHistoryListLoaded(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar, int rowIndex) {

        int key = TyxalPlusData.alarmHistoryHashCode(xxd_group_key, xxd_device_key, categ_alar);

        synchronized (alarmHistoryListLoading) {

            // A fetch in flight counts as not loaded yet.
            if (alarmHistoryListLoading.get(key)) {
                return false;
            }
        }

        synchronized (alarmHistoryListStartIndexRequested) {

            // Loaded means a page starting at or after rowIndex has come back. For example, once
            // the page at row 20 has arrived, rowIndex 20 gives true and 40 gives false. Before
            // any page arrives, the -1 default makes every rowIndex of 0 or more false.
            if (alarmHistoryListStartIndexRequested.get(key, -1) < rowIndex) {
                return false;
            }
        }

        return true;
    }

    /* --------------------------------------------------------------------- */
    /* isAlarmHistoryListCompleted                                           */
    /* --------------------------------------------------------------------- */

    public boolean isAlarmHistoryListCompleted(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar) {

        int key = TyxalPlusData.alarmHistoryHashCode(xxd_group_key, xxd_device_key, categ_alar);

        synchronized (alarmHistoryListLoading) {

            if (alarmHistoryListLoading.get(key)) {
                return false;
            }
        }

        synchronized (alarmHistoryListStartIndexRequested) {

            List<XxdAlarmHistoryDescriptor> roomPictures = TyxalPlusData.getInstance().getAlarmHistoryList(xxd_group_key, xxd_device_key, categ_alar);
            int size = roomPictures != null ? roomPictures.size() : 0;

            // Complete when the last page received added nothing, so its start row is not below
            // the stored size. A page at row 0 with 20 rows gives 0 < 20, not complete. The next
            // page at row 20 with no rows gives 20 >= 20, complete. With nothing loaded, -1 >= 0
            // fails.
            if (alarmHistoryListStartIndexRequested.get(key, -1) >= size) {
                return true;
            }

            return false;
        }
    }

    /* --------------------------------------------------------------------- */
    /* loadNextAlarmHistoryList                                              */
    /* --------------------------------------------------------------------- */

    public void loadNextAlarmHistoryList(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar, int count) {

        final int hashMapKey = TyxalPlusData.alarmHistoryHashCode(xxd_group_key, xxd_device_key, categ_alar);

        final int generation;
        synchronized (alarmHistoryListLoading) {

            // Only one fetch per key at a time; a call made while one is in flight does nothing.
            if (alarmHistoryListLoading.get(hashMapKey)) {
                return;
            }

            alarmHistoryListLoading.put(hashMapKey, true);
            // Captured under the same lock that sets the flag, so an unload from this point on
            // makes this fetch's reply stale.
            generation = alarmHistoryListGeneration.get(hashMapKey);
        }

        int rowIndex = 0;

        synchronized (alarmHistoryListStartIndexRequested) {

            List<XxdAlarmHistoryDescriptor> roomPictures = TyxalPlusData.getInstance().getAlarmHistoryList(xxd_group_key, xxd_device_key, categ_alar);
            // The next page starts right after the rows already stored, so 40 stored rows give
            // rowIndex 40.
            rowIndex = roomPictures != null ? roomPictures.size() : 0;

            // If the last page received started at the current size, it brought no rows and the
            // list is complete. No request is sent, and the flag set above is cleared again before
            // returning.
            if (alarmHistoryListStartIndexRequested.get(hashMapKey, -1) >= rowIndex) {
                synchronized (alarmHistoryListLoading) {
                    alarmHistoryListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // count is passed to the task unchanged.
        GetAlarmHistoryObjectListTask task = new GetAlarmHistoryObjectListTask(xxd_group_key, xxd_device_key, categ_alar, count, rowIndex);

        task.setOnGetAlarmHistoryObjectListResponseListener(new GetAlarmHistoryObjectListTask.OnGetAlarmHistoryObjectListResponseListener() {
            @Override
            public void onResponse(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar, int count, int rowIndex, List<XxdAlarmHistoryDescriptor> data) {

                // Ignore the response if the list was unloaded meanwhile
                synchronized (alarmHistoryListLoading) {
                    // Both tests are needed. After an unload, a newer fetch can set the flag
                    // again, which only the generation test catches. clear() leaves generations
                    // untouched, which only the flag test catches.
                    if (!alarmHistoryListLoading.get(hashMapKey) || alarmHistoryListGeneration.get(hashMapKey) != generation) {
                        return;
                    }
                }

                // The page is merged at the start row reported with the response, following
                // TyxalPlusData's replace, append or trim rules.
                TyxalPlusData.getInstance().setAlarmHistoryList(xxd_group_key, xxd_device_key, categ_alar, rowIndex, data);

                synchronized (alarmHistoryListStartIndexRequested) {

                    // Recorded after the rows are written, so the loaded and completed checks
                    // compare against rows already in place.
                    alarmHistoryListStartIndexRequested.put(hashMapKey, rowIndex);
                }

                synchronized (alarmHistoryListLoading) {
                    // The flag is cleared before observers are told, so an observer can call
                    // loadNextAlarmHistoryList straight away for the following page.
                    alarmHistoryListLoading.put(hashMapKey, false);
                }
                TyxalPlusData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar, int count, int rowIndex) {
                // Only the flag is cleared. No rows or start row are recorded, so the next load
                // asks for the same start row again.
                synchronized (alarmHistoryListLoading) {
                    alarmHistoryListLoading.put(hashMapKey, false);
                }
            }
        });

        task.execute();
    }

    /* --------------------------------------------------------------------- */
    /* unloadAlarmHistoryList                                              */
    /* --------------------------------------------------------------------- */

    public void unloadAlarmHistoryList(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar) {

        int key = TyxalPlusData.alarmHistoryHashCode(xxd_group_key, xxd_device_key, categ_alar);

        synchronized (alarmHistoryListLoading) {
            alarmHistoryListLoading.put(key, false);
            // Bumping the generation marks any fetch still in flight as stale. Clearing the flag
            // lets a new load start at once.
            alarmHistoryListGeneration.put(key, alarmHistoryListGeneration.get(key) + 1);
        }

        synchronized (alarmHistoryListStartIndexRequested) {
            // Deleting the start row returns the key to its never-loaded state, read as -1.
            alarmHistoryListStartIndexRequested.delete(key);
        }

        // Passing null makes TyxalPlusData remove the stored rows, so the next load starts at row
        // 0. No observer notification is sent here.
        TyxalPlusData.getInstance().setAlarmHistoryList(xxd_group_key, xxd_device_key, categ_alar, 0, null);
    }

    /* --------------------------------------------------------------------- */
    /* isAlarmFaultListLoaded                                              */
    /* --------------------------------------------------------------------- */

    public boolean isAlarmFaultListLoaded(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp, int rowIndex) {

        // Same rules as isAlarmHistoryListLoaded, applied to the fault-list maps.
        int key = TyxalPlusData.alarmFaultHashCode(xxd_group_key, xxd_device_key, etat_defaut_dtyp);

        synchronized (alarmFaultListLoading) {

            if (alarmFaultListLoading.get(key)) {
                return false;
            }
        }

        synchronized (alarmFaultListStartIndexRequested) {

            if (alarmFaultListStartIndexRequested.get(key, -1) < rowIndex) {
                return false;
            }
        }

        return true;
    }

    /* --------------------------------------------------------------------- */
    /* isAlarmFaultListCompleted                                           */
    /* --------------------------------------------------------------------- */

    public boolean isAlarmFaultListCompleted(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp) {

        // Same rule as isAlarmHistoryListCompleted: complete once the last page received started
        // at the stored size.
        int key = TyxalPlusData.alarmFaultHashCode(xxd_group_key, xxd_device_key, etat_defaut_dtyp);

        synchronized (alarmFaultListLoading) {

            if (alarmFaultListLoading.get(key)) {
                return false;
            }
        }

        synchronized (alarmFaultListStartIndexRequested) {

            List<XxdAlarmFaultDescriptor> roomPictures = TyxalPlusData.getInstance().getAlarmFaultList(xxd_group_key, xxd_device_key, etat_defaut_dtyp);
            int size = roomPictures != null ? roomPictures.size() : 0;

            if (alarmFaultListStartIndexRequested.get(key, -1) >= size) {
                return true;
            }

            return false;
        }
    }

    /* --------------------------------------------------------------------- */
    /* loadNextAlarmFaultList                                              */
    /* --------------------------------------------------------------------- */

    public void loadNextAlarmFaultList(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp, int count) {

        // Same flow as loadNextAlarmHistoryList: one fetch per key, the next page starts at the
        // stored size, and the generation is captured for the stale check.
        final int hashMapKey = TyxalPlusData.alarmFaultHashCode(xxd_group_key, xxd_device_key, etat_defaut_dtyp);

        final int generation;
        synchronized (alarmFaultListLoading) {

            if (alarmFaultListLoading.get(hashMapKey)) {
                return;
            }

            alarmFaultListLoading.put(hashMapKey, true);
            generation = alarmFaultListGeneration.get(hashMapKey);
        }

        int rowIndex = 0;

        synchronized (alarmFaultListStartIndexRequested) {

            List<XxdAlarmFaultDescriptor> roomPictures = TyxalPlusData.getInstance().getAlarmFaultList(xxd_group_key, xxd_device_key, etat_defaut_dtyp);
            rowIndex = roomPictures != null ? roomPictures.size() : 0;

            // A last page that started at the current size brought no rows, so nothing is
            // requested and the flag is released.
            if (alarmFaultListStartIndexRequested.get(hashMapKey, -1) >= rowIndex) {
                synchronized (alarmFaultListLoading) {
                    alarmFaultListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        GetAlarmFaultObjectListTask task = new GetAlarmFaultObjectListTask(xxd_group_key, xxd_device_key, etat_defaut_dtyp, count, rowIndex);

        task.setOnGetAlarmFaultObjectListResponseListener(new GetAlarmFaultObjectListTask.OnGetAlarmFaultObjectListResponseListener() {
            @Override
            public void onResponse(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp, int count, int rowIndex, List<XxdAlarmFaultDescriptor> data) {

                // Ignore the response if the list was unloaded meanwhile
                synchronized (alarmFaultListLoading) {
                    // The flag test catches clear(), and the generation test catches an unload
                    // followed by a newer fetch.
                    if (!alarmFaultListLoading.get(hashMapKey) || alarmFaultListGeneration.get(hashMapKey) != generation) {
                        return;
                    }
                }

                TyxalPlusData.getInstance().setAlarmFaultList(xxd_group_key, xxd_device_key, etat_defaut_dtyp, rowIndex, data);

                synchronized (alarmFaultListStartIndexRequested) {

                    // Recorded after the rows are written, so the fault-list checks see the new
                    // rows.
                    alarmFaultListStartIndexRequested.put(hashMapKey, rowIndex);
                }

                synchronized (alarmFaultListLoading) {
                    alarmFaultListLoading.put(hashMapKey, false);
                }
                TyxalPlusData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp, int count, int rowIndex) {
                // Only the flag is reset, so the same start row is requested on the next load.
                synchronized (alarmFaultListLoading) {
                    alarmFaultListLoading.put(hashMapKey, false);
                }
            }
        });

        task.execute();
    }

    /* --------------------------------------------------------------------- */
    /* unloadAlarmFaultList                                              */
    /* --------------------------------------------------------------------- */

    public void unloadAlarmFaultList(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp) {

        int key = TyxalPlusData.alarmFaultHashCode(xxd_group_key, xxd_device_key, etat_defaut_dtyp);

        synchronized (alarmFaultListLoading) {
            alarmFaultListLoading.put(key, false);
            // Marks fault fetches in flight as stale, and the null write below removes the stored
            // rows.
            alarmFaultListGeneration.put(key, alarmFaultListGeneration.get(key) + 1);
        }

        synchronized (alarmFaultListStartIndexRequested) {
            alarmFaultListStartIndexRequested.delete(key);
        }

        TyxalPlusData.getInstance().setAlarmFaultList(xxd_group_key, xxd_device_key, etat_defaut_dtyp, 0, null);
    }
}
