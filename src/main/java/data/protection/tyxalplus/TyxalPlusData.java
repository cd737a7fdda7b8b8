/*
 * Holds in memory the alarm history and alarm fault rows loaded so far, and tells observers when
 * they change. Each list is stored under an int key computed from a group key, a device key and a
 * category. The loader writes pages through the set methods, passing the start row each page was
 * fetched at, and then calls notifyDataChanged. Readers go through the get methods. One shared
 * instance is created on first use and dropped by reset, and each map is guarded by locking on the
 * map object itself.
 */
package data.protection.tyxalplus;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

public class TyxalPlusData extends Observable {

    /* --------------------------------------------------------------------- */
    /* Constantes / Enumerations                                             */
    /* --------------------------------------------------------------------- */

    public static String DATA_CHANGED = "TYXAL_PLUS_DATA_CHANGED";

    /* --------------------------------------------------------------------- */
    /* Variables membres                                                     */
    /* --------------------------------------------------------------------- */

    private static TyxalPlusData instance;

    /**
     * Maps alarmHistoryHashCode keys to the rows gathered so far, with pages merged in start-row
     * order.
     */
    private SparseArray<List<XxdAlarmHistoryDescriptor>> alarmHistoryList;
    /**
     * Same layout as alarmHistoryList, keyed by alarmFaultHashCode.
     */
    private SparseArray<List<XxdAlarmFaultDescriptor>> alarmFaultList;

    /* --------------------------------------------------------------------- */
    /* Constructeur                                                          */
    /* --------------------------------------------------------------------- */

    public TyxalPlusData() {
        super();

        alarmHistoryList = new SparseArray<>();
        alarmFaultList = new SparseArray<>();
    }

    /* --------------------------------------------------------------------- */
    /* getInstance                                                           */
    /* --------------------------------------------------------------------- */

    public static TyxalPlusData getInstance() {
        // Created on the first call. After reset the next call builds a new, empty instance.
        if (instance == null) {
            instance = new TyxalPlusData();
        }

        return instance;
    }

    /* --------------------------------------------------------------------- */
    /* reset                                                                 */
    /* --------------------------------------------------------------------- */

    public static void reset() {
        if (instance == null) {
            return;
        }

        // Empties the maps before dropping the instance, so code still holding the old instance
        // also sees no data.
        clear();

        // Observers registered on the old instance are not carried over, so they must register
        // again on the new one.
        TyxalPlusData.instance = null;
    }

    /* --------------------------------------------------------------------- */
    /* clear                                                                 */
    /* --------------------------------------------------------------------- */

    public static void clear() {
        if (instance == null) {
            return;
        }

        // Each map is locked on its own, the same locks the get and set methods take.
        synchronized (instance.alarmHistoryList) {
            instance.alarmHistoryList.clear();
        }

        synchronized (instance.alarmFaultList) {
            instance.alarmFaultList.clear();
        }
    }

    /* --------------------------------------------------------------------- */
    /* notifyDataChanged                                                     */
    /* --------------------------------------------------------------------- */

    public void notifyDataChanged() {
        // setChanged must come first. Observable.notifyObservers does nothing unless the changed
        // flag is set, and it clears the flag afterwards.
        this.setChanged();
        this.notifyObservers(DATA_CHANGED);
    }

    /* --------------------------------------------------------------------- */
    /* getAlarmHistoryList                                                   */
    /* --------------------------------------------------------------------- */

    public List<XxdAlarmHistoryDescriptor> getAlarmHistoryList(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar) {

        // Returns a copy of the stored list, or null if nothing is loaded. Later pages are appended
        // to the stored list by setAlarmHistoryList, so call again to see them.
        synchronized (alarmHistoryList) {
            int key = alarmHistoryHashCode(xxd_group_key, xxd_device_key, categ_alar);
            List<XxdAlarmHistoryDescriptor> stored = alarmHistoryList.get(key);
            return stored == null ? null : new ArrayList<>(stored);
        }
    }

    /* --------------------------------------------------------------------- */
    /* setAlarmHistoryList                                                   */
    /* --------------------------------------------------------------------- */

    public void setAlarmHistoryList(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar, int rowIndex, List<XxdAlarmHistoryDescriptor> data) {
        synchronized (alarmHistoryList) {

            int key = alarmHistoryHashCode(xxd_group_key, xxd_device_key, categ_alar);

            if (data != null) {
                // Start row 0 replaces whatever was stored with the given list object itself, not
                // a copy.
                if (rowIndex == 0) {
                    alarmHistoryList.put(key, data);
                } else {
                    List<XxdAlarmHistoryDescriptor> dataSaved = alarmHistoryList.get(key);
                    // With no earlier rows the page is stored as is, whatever its start row.
                    if (dataSaved == null) {
                        alarmHistoryList.put(key, data);
                    } else if (dataSaved.size() == rowIndex) {
                        dataSaved.addAll(data);
                    } else if (dataSaved.size() > rowIndex) {
                        while (dataSaved.size() > rowIndex) {
                            dataSaved.remove(dataSaved.size() - 1);
                        }
                        dataSaved.addAll(data);
                    }
                }
            } else {
                // A null list removes the entry; the loader's unload relies on this.
                alarmHistoryList.remove(key);
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /* getAlarmFaultList                                                   */
    /* --------------------------------------------------------------------- */

    public List<XxdAlarmFaultDescriptor> getAlarmFaultList(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp) {

        synchronized (alarmFaultList) {
            int key = alarmFaultHashCode(xxd_group_key, xxd_device_key, etat_defaut_dtyp);
            // Unlike getAlarmHistoryList, this returns the stored list itself or null. Later
            // appends by setAlarmFaultList show up in it, and changes made by the caller change
            // the stored data.
            return alarmFaultList.get(key);
        }
    }

    /* --------------------------------------------------------------------- */
    /* setAlarmFaultList                                                   */
    /* --------------------------------------------------------------------- */

    public void setAlarmFaultList(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp, int rowIndex, List<XxdAlarmFaultDescriptor> data) {
        synchronized (alarmFaultList) {

            int key = alarmFaultHashCode(xxd_group_key, xxd_device_key, etat_defaut_dtyp);

            if (data != null) {
                // Same merge rules as setAlarmHistoryList: replace at row 0, append when the page
                // starts at the stored size, trim then append on overlap, do nothing when rowIndex
                // is past the stored size, and remove on null.
                if (rowIndex == 0) {
                    alarmFaultList.put(key, data);
                } else {
                    List<XxdAlarmFaultDescriptor> dataSaved = alarmFaultList.get(key);
                    if (dataSaved == null) {
                        alarmFaultList.put(key, data);
                    } else if (dataSaved.size() == rowIndex) {
                        dataSaved.addAll(data);
                    } else if (dataSaved.size() > rowIndex) {
                        while (dataSaved.size() > rowIndex) {
                            dataSaved.remove(dataSaved.size() - 1);
                        }
                        dataSaved.addAll(data);
                    }
                }
            } else {
                alarmFaultList.remove(key);
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /* alarmHistoryHashCode                                                  */
    /* --------------------------------------------------------------------- */

    public static int alarmHistoryHashCode(String xxd_group_key, String xxd_device_key, XxdAlarmHistoryCategoryEnum categ_alar) {
        // Combines the three parts with a multiplier of 31, counting a null part as 0. With all
        // three null the key is 31*(31*(31*1)) = 29791. The loader computes the same key, so both
        // classes address the same entry, and triples with equal results share one entry.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((xxd_group_key == null) ? 0 : xxd_group_key.hashCode());
        result = prime * result + ((xxd_device_key == null) ? 0 : xxd_device_key.hashCode());
        result = prime * result + ((categ_alar == null) ? 0 : categ_alar.hashCode());
        return result;
    }

    /* --------------------------------------------------------------------- */
    /* alarmFaultHashCode                                                  */
    /* --------------------------------------------------------------------- */

    public static int alarmFaultHashCode(String xxd_group_key, String xxd_device_key, XxdAlarmFaultCategoryEnum etat_defaut_dtyp) {
        // Same scheme as alarmHistoryHashCode. Its results index only the fault map, so equal
        // numbers from the two methods never clash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((xxd_group_key == null) ? 0 : xxd_group_key.hashCode());
        result = prime * result + ((xxd_device_key == null) ? 0 : xxd_device_key.hashCode());
        result = prime * result + ((etat_defaut_dtyp == null) ? 0 : etat_defaut_dtyp.hashCode());
        return result;
    }
}
