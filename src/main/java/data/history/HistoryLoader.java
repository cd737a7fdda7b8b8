/*
 * Decides when cached history data must be fetched and starts the fetch. Each getter returns the
 * value from HistoryData when it counts as loaded; otherwise it starts a background task and
 * returns null. In-progress and loaded state is tracked per hash in sparse arrays, each locked on
 * itself, and the unit-list flags reuse the unit arrays' locks. When a task answers, its listener
 * stores the result in HistoryData, updates the flags and calls notifyDataChanged, so callers
 * should ask again after that notification. History cards expire every hour, while units and the
 * unit list stay loaded until clear.
 */
package data.history;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import data.history.request.GetAllUnitObjectListTask;
import data.history.request.GetDeviceCardByDateTask;
import data.history.request.GetUnitObjectTask;

import java.util.ArrayList;
import java.util.Calendar;

import model.core.ZonedDateDescriptor;
import model.history.GranularityEnum;
import model.history.HistoryCardDescriptor;
import model.history.UnitDescriptor;

public class HistoryLoader
{
    private static HistoryLoader instance = null;

    /**
     * True while a history-card fetch for that hash is running; an absent entry reads as false.
     */
    private SparseBooleanArray historyCardsLoading = new SparseBooleanArray();

    /**
     * Hour of day (0 to 23) at which each history card was last stored; a hash with no entry reads
     * as -1 below.
     */
    private SparseIntArray historyCardsLoadHour = new SparseIntArray();
    
    private SparseBooleanArray unitLoading = new SparseBooleanArray();
    
    /**
     * Set once a unit descriptor has been stored; only clear resets it.
     */
    private SparseBooleanArray unitLoaded = new SparseBooleanArray();
    
    /**
     * Guarded by the unitLoading lock, just as unitListLoaded is guarded by the unitLoaded lock.
     */
    private boolean unitListLoading = false;

    private boolean unitListLoaded = false;

    // Singleton instance
    
    public static HistoryLoader getInstance()
    {
        if(instance == null)
            instance = new HistoryLoader();
        return instance;
    }

    // Singleton clear and reset

    public static void reset()
    {
        if(instance == null)
            return;
        clear();
        instance = null;
    }

    public static void clear()
    {
        if(instance == null)
            return;
        
        synchronized(instance.historyCardsLoading)
        {
            instance.historyCardsLoading.clear();
        }
        synchronized(instance.historyCardsLoadHour)
        {
            instance.historyCardsLoadHour.clear();
        }
        synchronized(instance.unitLoading)
        {
            instance.unitLoading.clear();
        }
        synchronized(instance.unitLoaded)
        {
            instance.unitLoaded.clear();
        }
        // The list flags are plain booleans, so they are reset under the same monitors the load
        // methods use for them.
        synchronized(instance.unitLoading)
        {
            instance.unitListLoading = false;
        }
        synchronized(instance.unitLoaded)
        {
            instance.unitListLoaded = false;
        }
    }

    // HistoryCard loading

    public HistoryCardDescriptor getHistoryCard(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity)
    {
        if(!isHistoryCardLoaded(key,fromDate,toDate,granularity))
        {
            loadHistoryCard(key, fromDate, toDate, granularity);
            // Null means not yet available, including while a fetch is already running. A call
            // made after the change notification returns the stored card.
            return null;
        }
        else
            return HistoryData.getInstance().getHistoryCard(key, fromDate, toDate, granularity);
    }

    public boolean isHistoryCardLoaded(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity)
    {
        int hashMapKey = HistoryData.historyCardHashCode(key, fromDate, toDate, granularity);

        // Load is not valid if there is currently a load in progress
        synchronized(historyCardsLoading)
        {
            if(historyCardsLoading.get(hashMapKey))
                return false;
        }

        // Load is not valid if it has not been loaded in the current hour
        synchronized(historyCardsLoadHour)
        {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            
            // Only the hour is compared. A card stored at 14:xx stays valid until 15:00, and it
            // also counts as fresh at 14:xx on any later day. The -1 default never matches a real
            // hour, so a card never loaded is always stale.
            if(historyCardsLoadHour.get(hashMapKey,-1)!=hour)
                return false;
        }

        return true;
    }

    public void loadHistoryCard(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity)
    {
        final int hashMapKey = HistoryData.historyCardHashCode(key, fromDate, toDate, granularity);

        // Do not rerun if load is already in progress
        synchronized(historyCardsLoading)
        {
            // The loading flag is claimed before the hour check, so a concurrent caller returns
            // here instead of starting a second fetch.
            if(historyCardsLoading.get(hashMapKey))
                return;
            else
                historyCardsLoading.put(hashMapKey,true);
        }
        
        // Do not rerun if already loaded in current hour
        synchronized(historyCardsLoadHour)
        {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            
            // The card is still fresh for this hour, so the claim taken above is released and no
            // task is started.
            if(historyCardsLoadHour.get(hashMapKey,-1)==hour)
            {
                // Set loading false and return
                synchronized(historyCardsLoading)
                {
                    historyCardsLoading.put(hashMapKey,false);
                }
                
                return;
            }
        }

        GetDeviceCardByDateTask task = new GetDeviceCardByDateTask(key, fromDate, toDate, granularity);
        task.setOnGetDeviceCardByDateResponseListener(new GetDeviceCardByDateTask.OnGetDeviceCardByDateResponseListener()
        {
            @Override
            public void onResponse(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity, HistoryCardDescriptor descriptor)
            {
                // If data has been loaded again from now (because of another event), just cancel it
                synchronized(historyCardsLoading)
                {
                    // clear empties historyCardsLoading, so a response arriving after clear reads
                    // false here. It is dropped instead of refilling the cleared cache.
                    if(!historyCardsLoading.get(hashMapKey))
                        return;
                }
                
                // A null descriptor removes any cached card, yet the hour is still recorded.
                // getHistoryCard therefore returns null until the hour changes.
                HistoryData.getInstance().setHistoryCard(key, fromDate, toDate, granularity, descriptor);

                synchronized(historyCardsLoadHour)
                {
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                    // The hour recorded is the one in which the response arrived, not the one in
                    // which the request started.
                    historyCardsLoadHour.put(hashMapKey,hour);
                }
                
                synchronized(historyCardsLoading)
                {
                    // The loading flag is cleared only after the card and hour are in place, so
                    // isHistoryCardLoaded cannot report loaded before the card is stored.
                    historyCardsLoading.put(hashMapKey, false);
                }
                
                HistoryData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String key, ZonedDateDescriptor fromDate, ZonedDateDescriptor toDate, GranularityEnum granularity)
            {
                synchronized(historyCardsLoading)
                {
                    // A cancelled fetch releases the claim without recording an hour, so the next
                    // request tries again.
                    historyCardsLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }
    
    // Unit loading
    
    public  UnitDescriptor getUnitDescriptor(String unit_key)
    {
        if(!isUnitDescriptorLoaded(unit_key))
        {
            loadUnitDescriptor(unit_key);
            return null;
        }
        else
            return HistoryData.getInstance().getUnitDescriptor(unit_key);
    }
    
    public  boolean isUnitDescriptorLoaded(String unit_key)
    {
        int hashMapKey = HistoryData.unitHashCode(unit_key);
        
        // Load is not valid if there is currently a load in progress
        synchronized(unitLoading)
        {
            if(unitLoading.get(hashMapKey))
                return false;
        }
        
        // Load is not valid if it has not been loaded yet
        synchronized(unitLoaded)
        {
            // Unlike history cards, units do not expire: once loaded, a unit counts as loaded
            // until clear, except while a new load is in progress.
            if(unitLoaded.get(hashMapKey))
                return true;
            else
                return false;
        }
    }

    public void loadUnitDescriptor(String unit_key)
    {
        final int hashMapKey = HistoryData.unitHashCode(unit_key);
        
        // Do not rerun if load is already in progress
        synchronized(unitLoading)
        {
            // Same claim-then-start pattern as for history cards, without any expiry check.
            if(unitLoading.get(hashMapKey))
                return;
            else
                unitLoading.put(hashMapKey,true);
        }
        
        GetUnitObjectTask task = new GetUnitObjectTask(unit_key);
        task.setOnGetUnitObjectResponseListener(new GetUnitObjectTask.OnGetUnitObjectResponseListener()
        {
            @Override
            public void onResponse(String unit_key, UnitDescriptor unit)
            {
                // If data has been loaded again from now (because of another event), just cancel it
                synchronized(unitLoading)
                {
                    // Drops a response that arrives after clear has reset the loading flags.
                    if(!unitLoading.get(hashMapKey))
                        return;
                }
                
                HistoryData.getInstance().setUnitDescriptor(unit_key, unit);

                synchronized(unitLoaded)
                {
                    // A null unit still marks the key as loaded, so getUnitDescriptor returns null
                    // without fetching again.
                    unitLoaded.put(hashMapKey,true);
                }
                
                synchronized(unitLoading)
                {
                    unitLoading.put(hashMapKey, false);
                }
                
                HistoryData.getInstance().notifyDataChanged();
            }
            
            @Override
            public void onCancelled(String unit_key)
            {
                synchronized(unitLoading)
                {
                    // A cancelled fetch leaves unitLoaded untouched, so the next call starts a new
                    // fetch.
                    unitLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    // Unit_list loading
    
    public ArrayList<UnitDescriptor> getUnit_list()
    {
        if(!isUnit_listLoaded())
        {
            loadUnit_list();
            return null;
        }
        else
            return HistoryData.getInstance().getUnit_list();
    }
    
    public boolean isUnit_listLoaded()
    {
        // Load is not valid if there is currently a load in progress
        synchronized(unitLoading)
        {
            if(unitListLoading)
                return false;
        }
        
        // Load is not valid if it has not been loaded yet
        synchronized(unitLoaded)
        {
            if(unitListLoaded)
                return true;
            else
                return false;
        }
    }
    
    public void loadUnit_list()
    {
        // The unitLoading monitor also guards unitListLoading, matching clear and
        // isUnit_listLoaded.
        synchronized(unitLoading)
        {
            if(unitListLoading)
                return;
            else
                unitListLoading = true;
        }
        
        GetAllUnitObjectListTask task = new GetAllUnitObjectListTask();
        task.setOnGetAllUnitObjectListResponseListener(new GetAllUnitObjectListTask.OnGetAllUnitObjectListResponseListener()
        {
            @Override
            public void onResponse(ArrayList<UnitDescriptor> unit_list)
            {
                // If data has been loaded again from now (because of another event), just cancel it
                synchronized(unitLoading)
                {
                    // Discards a list that arrives after clear has reset unitListLoading.
                    if(!unitListLoading)
                        return;
                }
                
                HistoryData.getInstance().setUnit_list(unit_list);

                synchronized(unitLoaded)
                {
                    // Once set, getUnit_list serves the stored list, even a null one, until clear.
                    unitListLoaded = true;
                }
                
                synchronized(unitLoading)
                {
                    unitListLoading = false;
                }
                
                HistoryData.getInstance().notifyDataChanged();
            }
            
            @Override
            public void onCancelled()
            {
                synchronized(unitLoading)
                {
                    // Releasing the flag lets the next getUnit_list call start a new fetch.
                    unitListLoading = false;
                }
            }
        });
        task.execute();
    }
}
