/*
 * Holds cached history data in a process-wide singleton. It keeps history cards keyed by a hash of
 * key, date range and granularity, unit descriptors keyed by a hash of the unit key, and a single
 * unit list. Each sparse map is locked on itself while it is read or written. Loaders store
 * results here and then call notifyDataChanged, so Observers registered on the instance learn they
 * should refresh. reset drops the instance, and the next getInstance builds an empty one.
 */
package data.history;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Observable;

import model.core.ZonedDateDescriptor;
import model.history.GranularityEnum;
import model.history.HistoryCardDescriptor;
import model.history.UnitDescriptor;

public class HistoryData extends Observable
{
    /**
     * Passed as the argument of the change notification, so observers can tell which source
     * changed.
     */
    public static String DATA_CHANGED = "HISTORY_DATA_CHANGED";

    private static HistoryData instance = null;

    /**
     * Keyed by historyCardHashCode, not by the arguments themselves, so two argument sets with the
     * same hash share one entry.
     */
    private SparseArray<HistoryCardDescriptor> historyCards = new SparseArray<HistoryCardDescriptor>();

    /**
     * Keyed by unitHashCode of the unit key.
     */
    private SparseArray<UnitDescriptor> units = new SparseArray<UnitDescriptor>();

    /**
     * Stays null until a loader stores a list, and goes back to null on clear.
     */
    private ArrayList<UnitDescriptor> unit_list = null;

    // Singleton instance

    public static HistoryData getInstance()
    {
        if(instance == null)
            instance = new HistoryData();
        return instance;
    }

    // Singleton clear and reset

    public static void reset()
    {
        if(instance == null)
            return;
        // clear empties the maps of the current instance first, so code still holding the old
        // reference sees empty data rather than stale entries.
        clear();
        instance = null;
    }

    public static void clear()
    {
        if(instance == null)
            return;

        synchronized(instance.historyCards)
        {
            instance.historyCards.clear();
        }
        synchronized(instance.units)
        {
            instance.units.clear();
        }
        instance.unit_list = null;
    }

    public void notifyDataChanged()
    {
        setChanged();
        // Observable only notifies after setChanged has been called, so both calls are needed for
        // observers to run.
        notifyObservers(HistoryData.DATA_CHANGED);
    }

    // HistoryCard access

    public HistoryCardDescriptor getHistoryCard(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity)
    {
        synchronized(historyCards)
        {
            int hash = HistoryData.historyCardHashCode(key, fromDate, toDate, granularity);

            return historyCards.get(hash);
        }
    }

    public void setHistoryCard(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity, HistoryCardDescriptor historyCard)
    {
        synchronized(historyCards)
        {
            int hash = HistoryData.historyCardHashCode(key, fromDate, toDate, granularity);

            // Passing null removes the entry instead of storing null.
            if(historyCard!=null)
                historyCards.put(hash, historyCard);
            else
                historyCards.remove(hash);
        }
    }

    // Unit access

    public  UnitDescriptor getUnitDescriptor(String unit_key)
    {
        synchronized(units)
        {
            int hash = HistoryData.unitHashCode(unit_key);

            return units.get(hash);
        }
    }

    public void setUnitDescriptor(String unit_key, UnitDescriptor unit)
    {
        synchronized(units)
        {
            int hash = HistoryData.unitHashCode(unit_key);

            if(unit!=null)
                units.put(hash, unit);
            else
                units.remove(hash);
        }
    }

    // Unit list access

    public ArrayList<UnitDescriptor> getUnit_list()
    {
        return unit_list;
    }

    public void setUnit_list(ArrayList<UnitDescriptor> unit_list)
    {
        this.unit_list = unit_list;
    }

    // Hash map related method

    public static int historyCardHashCode(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity)
    {
        final int prime = 31;
        int result = 1;

        result = prime * result + (key == null ? 0 : key.hashCode());
        // Dates are hashed through their toString text, so two descriptors that print the same
        // text map to the same card.
        result = prime * result + (fromDate == null ? 0 : fromDate.toString().hashCode());
        result = prime * result + (toDate == null ? 0 : toDate.toString().hashCode());
        result = prime * result + (granularity == null ? 0 : granularity.hashCode());
        // With every argument null, result goes 1, 31, 961, 29791, 923521. The arithmetic wraps
        // silently on int overflow.
        return result;
    }

    public static int unitHashCode(String key)
    {
        final int prime = 31;
        int result = 1;

        // For key "a" (hashCode 97) this gives 31 + 97 = 128; a null key gives 31.
        result = prime * result + (key == null ? 0 : key.hashCode());
        return result;
    }
}
