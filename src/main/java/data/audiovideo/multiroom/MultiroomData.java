/*
 * Caches multiroom audio data for each device in one shared instance: capabilities, groups, the
 * play queue, source lists, browse and search pages, and search criteria. Each cache is a
 * SparseArray keyed by an int hash of the lookup arguments, and access to it is guarded by
 * synchronizing on that array. Setters only store data, and observers learn of a change only when
 * one of the notify methods is called. Passing null to any setter removes that entry.
 */
package data.audiovideo.multiroom;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MultiroomCapabilitiesDescriptor;
import model.audiovideo.multiroom.SearchCriteriaDescriptor;
import model.audiovideo.multiroom.SourceTypeEnum;

public class MultiroomData extends Observable {
  
  /**
   * Passed as the notifyObservers argument so that an observer can tell which cache changed.
   */
  public static String DATA_CHANGED = "MULTIROOM_DATA_CHANGED";
  public static String GROUPS_DATA_CHANGED = "MULTIROOM_GROUPS_DATA_CHANGED";
  public static String QUEUE_DATA_CHANGED = "MULTIROOM_QUEUE_DATA_CHANGED";
  public static String QUEUE_DATA_EXTENDED = "MULTIROOM_QUEUE_DATA_EXTENDED";
  public static String EXPLORER_DATA_CHANGED = "MULTIROOM_EXPLORER_DATA_CHANGED";
  public static String SEARCH_CRITERIA_DATA_CHANGED = "MULTIROOM_SEARCH_CRITERIA_DATA_CHANGED";
	
  /**
   * Created lazily by getInstance and dropped by reset; calling getInstance after reset returns a
   * new, empty instance with none of the old observers.
   */
  private static MultiroomData instance;
	
  /**
   * The keys are hash codes built by the static functions below, not the strings themselves, so
   * two argument combinations with equal hashes share one slot.
   */
  private SparseArray<MultiroomCapabilitiesDescriptor> capabilities = new SparseArray<MultiroomCapabilitiesDescriptor>();
  private SparseArray<List<GroupDescriptor>> groupList = new SparseArray<List<GroupDescriptor>>();
  private SparseArray<List<IBrowsable>> mediaQueueList = new SparseArray<List<IBrowsable>>();
  private SparseArray<List<IBrowsable>> musicSourceList = new SparseArray<List<IBrowsable>>();
  private SparseArray<List<IBrowsable>> browseList = new SparseArray<List<IBrowsable>>();
  private SparseArray<List<IBrowsable>> searchList = new SparseArray<List<IBrowsable>>();
  private SparseArray<List<SearchCriteriaDescriptor>> searchCriteriaList = new SparseArray<List<SearchCriteriaDescriptor>>();
	
  public static MultiroomData getInstance() {
	if(instance == null)
	  instance = new MultiroomData();
		
	return instance;
  }
	
  public static boolean exist() {
    return instance != null;
  }
	
  /**
   * Clears the caches before dropping the instance, so code still holding the old instance sees
   * empty data.
   */
  public static void reset() {
    if(instance == null) return;
	  
    clear();

    instance = null;
  }
	
  /**
   * Empties every cache but keeps the instance and its observers, and sends no notification. Each
   * array is locked in turn, so a reader may briefly see some caches cleared and others still
   * filled.
   */
  public static void clear() {
    if(instance == null) return;
	  
    synchronized(instance.capabilities) {
      instance.capabilities.clear();	
    }

    synchronized(instance.groupList) {
      instance.groupList.clear();
    }
    
    synchronized(instance.mediaQueueList) {
      instance.mediaQueueList.clear();
    }
    
    synchronized(instance.musicSourceList) {
      instance.musicSourceList.clear();
    }

    synchronized(instance.browseList) {
      instance.browseList.clear();
    }
    
    synchronized(instance.searchList) {
      instance.searchList.clear();
    }
    
    synchronized(instance.searchCriteriaList) {
      instance.searchCriteriaList.clear();
    }
  }
  
  /*
   * Change notifications
   */

  public void notifyDataChanged() {
    // setChanged is required because Observable.notifyObservers does nothing unless the changed
    // flag is set; observers then run on the calling thread.
    setChanged();
    notifyObservers(DATA_CHANGED);
  }

  public void notifyGroupsDataChanged() {
    setChanged();
    notifyObservers(GROUPS_DATA_CHANGED);
  }
  
  public void notifyQueueDataChanged() {
    setChanged();
    notifyObservers(QUEUE_DATA_CHANGED);
  }
  
  public void notifyQueueDataExtended() {
    setChanged();
    notifyObservers(QUEUE_DATA_EXTENDED);
  }

  public void notifyExplorerDataChanged() {
    setChanged();
    notifyObservers(EXPLORER_DATA_CHANGED);
  }
  
  public void notifySearchCriteriaDataChanged() {
    setChanged();
    notifyObservers(SEARCH_CRITERIA_DATA_CHANGED);
  }
  
  /*
   * Capabilities
   */

  public MultiroomCapabilitiesDescriptor getCapabilities(String device_key) {
    synchronized (capabilities) {
      int hashMapKey = multiroomHashCode(device_key);

      // This getter, like every getter except getQueue, returns the cached object itself, so
      // callers share it with the cache.
      return capabilities.get(hashMapKey);
    }
  }
	
  public void setCapabilities(String device_key, MultiroomCapabilitiesDescriptor capabilitiesDescriptor) {
    synchronized (capabilities) {
      int hashMapKey = multiroomHashCode(device_key);
	
      // A null descriptor removes the device's entry, the same rule every setter follows.
      if (capabilitiesDescriptor != null) {
        capabilities.put(hashMapKey, capabilitiesDescriptor);
      } else {
        capabilities.remove(hashMapKey);
      }
    }
  }
	  
  /*
   * Groups
   */

  public List<GroupDescriptor> getGroupList(String device_key) {
    synchronized (groupList) {
      int hashMapKey = multiroomHashCode(device_key);

      return groupList.get(hashMapKey);
    }
  }
	
  public void setGroupList(String device_key, List<GroupDescriptor> groups) {
    synchronized (groupList) {
      int hashMapKey = multiroomHashCode(device_key);
	
      if (groups != null) {
        groupList.put(hashMapKey, groups);
      } else {
        groupList.remove(hashMapKey);
      }
    }
  }
  
  /*
   * Queue
   */

  public List<IBrowsable> getQueue(String device_key) {
    synchronized (mediaQueueList) {
      int hashMapKey = multiroomHashCode(device_key);

      // Returns a copy of the cached list, so it can be used outside the lock.
      List<IBrowsable> queue = mediaQueueList.get(hashMapKey);
      return queue == null ? null : new ArrayList<IBrowsable>(queue);
    }
  }
	
  /**
   * Stores one page of the queue beginning at startIndex and numbers each item by its absolute
   * position. Example: with 5 items cached, startIndex 3 and 4 new items, items 3 and 4 are
   * dropped and the new ones are appended as numbers 3 to 6, giving 7 items. With startIndex 7,
   * the page is numbered but not stored, because no branch handles a start beyond the cached size.
   */
  public void setQueue(String device_key, int startIndex, List<IBrowsable> medias) {
    synchronized (mediaQueueList) {
      int hashMapKey = multiroomHashCode(device_key);
	
      if (medias != null) {
        // A first page replaces the cache with the caller's own list, which later pages extend in
        // place, so that list must be mutable.
        if(startIndex == 0) {
          long nb = 0;
          for(IBrowsable media : medias) {
            media.setNumber(nb++);
          }
          mediaQueueList.put(hashMapKey, medias);
        }
        else {
          List<IBrowsable> currentQueue = mediaQueueList.get(hashMapKey);
          // With nothing cached, a later page is stored as if it were the first and numbered from
          // 0, not from startIndex.
          if(currentQueue == null) {
            long nb = 0;
            for(IBrowsable media : medias) {
              media.setNumber(nb++);
            }
            mediaQueueList.put(hashMapKey, medias);
          }
          else {
            long nb = startIndex;
            for(IBrowsable media : medias) {
              media.setNumber(nb++);
            }
            if(currentQueue.size() == startIndex) {
              currentQueue.addAll(medias);
            }
            else if(currentQueue.size() > startIndex){
              // Trims the items at and after startIndex so that a refetched page replaces them
              // instead of duplicating them.
              while(currentQueue.size() > startIndex) {
                currentQueue.remove(currentQueue.size() - 1);
              }
              currentQueue.addAll(medias);
            }
          }
        }
      } else {
        mediaQueueList.remove(hashMapKey);
      }
    }
  }
  
  /*
   * Sources
   */

  public List<IBrowsable> getSourceList(String device_key, SourceTypeEnum sourceType) {
    synchronized (musicSourceList) {
      // The source type is part of the key, so each kind of source on a device keeps its own list.
      int hashMapKey = musicSourceHashCode(device_key, sourceType);

      return musicSourceList.get(hashMapKey);
    }
  }
	
  public void setSourceList(String device_key, SourceTypeEnum sourceType, List<IBrowsable> medias) {
    synchronized (musicSourceList) {
      int hashMapKey = musicSourceHashCode(device_key, sourceType);
	
      if (medias != null) {
        musicSourceList.put(hashMapKey, medias);
      } else {
        musicSourceList.remove(hashMapKey);
      }
    }
  }
	  
  /*
   * Browse
   */

  public List<IBrowsable> browse(String device_key, String sourceId, String containerId) {
    synchronized (browseList) {
      int hashMapKey = browseHashCode(device_key, sourceId, containerId);
      System.out.println("MULTIROOM DATA browse device_key=" + device_key + ", sourceId=" + sourceId + ", containerId=" + containerId + ", hashMapKey=" + hashMapKey);
      return browseList.get(hashMapKey);
    }
  }
	
  /**
   * Uses the same paging rules as setQueue but without numbering. Page 0 replaces the list, an
   * empty slot takes any page, a page at the current end is appended, an earlier start trims and
   * then appends, and a start past the end is dropped.
   */
  public void setBrowse(String device_key, String sourceId, String containerId, int startIndex, List<IBrowsable> medias) {
    synchronized (browseList) {
      int hashMapKey = browseHashCode(device_key, sourceId, containerId);
      System.out.println("MULTIROOM DATA setBrowse device_key=" + device_key + ", sourceId=" + sourceId + ", containerId=" + containerId + ", startIndex=" + startIndex + ", hashMapKey=" + hashMapKey);
	
      if (medias != null) {
        if(startIndex == 0) {
          browseList.put(hashMapKey, medias);
        }
        else {
          List<IBrowsable> currentBrowse = browseList.get(hashMapKey);
          if(currentBrowse == null) {
            browseList.put(hashMapKey, medias);
          }
          else {
            if(currentBrowse.size() == startIndex) {
              currentBrowse.addAll(medias);
            }
            else if(currentBrowse.size() > startIndex){
              while(currentBrowse.size() > startIndex) {
                currentBrowse.remove(currentBrowse.size() - 1);
              }
              currentBrowse.addAll(medias);
            }
          }
        }
      } else {
        browseList.remove(hashMapKey);
      }
    }
  }
    
  /*
   * Search
   */

  public List<IBrowsable> search(String device_key, String sourceId, String containerId, String filter) {
    synchronized (searchList) {
      int hashMapKey = searchHashCode(device_key, sourceId, containerId, filter);

      return searchList.get(hashMapKey);
    }
  }
	
  /**
   * Follows setBrowse's paging rules; the filter is part of the key, so each query text keeps its
   * own result pages.
   */
  public void setSearch(String device_key, String sourceId, String containerId, String filter, int startIndex, List<IBrowsable> medias) {
    synchronized (searchList) {
      int hashMapKey = searchHashCode(device_key, sourceId, containerId, filter);
	
      if (medias != null) {
        if(startIndex == 0) {
          searchList.put(hashMapKey, medias);
        }
        else {
          List<IBrowsable> currentSearch = searchList.get(hashMapKey);
          if(currentSearch == null) {
            searchList.put(hashMapKey, medias);
          }
          else {
            if(currentSearch.size() == startIndex) {
              currentSearch.addAll(medias);
            }
            else if(currentSearch.size() > startIndex){
              while(currentSearch.size() > startIndex) {
                currentSearch.remove(currentSearch.size() - 1);
              }
              currentSearch.addAll(medias);
            }
          }
        }
      } else {
        searchList.remove(hashMapKey);
      }
    }
  }
	
  /*
   * Search criteria
   */

  public List<SearchCriteriaDescriptor> getSearchCriteriaList(String device_key, String sourceId) {
    synchronized (searchCriteriaList) {
      // Keyed by device and source id, so each source of a device keeps its own criteria.
      int hashMapKey = searchCriteriaHashCode(device_key, sourceId);

      return searchCriteriaList.get(hashMapKey);
    }
  }
	
  public void setSearchCriteriaList(String device_key, String sourceId, List<SearchCriteriaDescriptor> searchCriteriaDescriptor) {
    synchronized (searchCriteriaList) {
      int hashMapKey = searchCriteriaHashCode(device_key, sourceId);
	
      if (searchCriteriaDescriptor != null) {
        searchCriteriaList.put(hashMapKey, searchCriteriaDescriptor);
      } else {
        searchCriteriaList.remove(hashMapKey);
      }
    }
  }
	
  /*
   * Hash functions
   */

  public static int multiroomHashCode(String device_key) {
    // Uses the 31-multiplier scheme of generated hashCode methods and counts null as 0; a null key
    // gives 31*1+0 = 31, and int overflow simply wraps.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((device_key == null) ? 0 : device_key.hashCode());
	
    return result;
  }

  public static int musicSourceHashCode(String device_key, SourceTypeEnum sourceType) {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((device_key == null) ? 0 : device_key.hashCode());
    // An enum constant's hashCode is its identity hash, so these keys hold only within one process
    // run.
    result = prime * result + ((sourceType == null) ? 0 : sourceType.hashCode());

    return result;
  }
	
  /**
   * The parts are combined in order, so swapping sourceId and containerId changes the key; with
   * all three null the result is 31, then 961, then 29791.
   */
  public static int browseHashCode(String device_key, String sourceId, String containerId) {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((device_key == null) ? 0 : device_key.hashCode());
    result = prime * result + ((sourceId == null) ? 0 : sourceId.hashCode());
    result = prime * result + ((containerId == null) ? 0 : containerId.hashCode());

    return result;
  }
	
  public static int searchHashCode(String device_key, String sourceId, String containerId, String filter) {
    // Adds the filter as a fourth part, using the same order-sensitive scheme as browseHashCode.
    final int prime = 31;
	int result = 1;
    result = prime * result + ((device_key == null) ? 0 : device_key.hashCode());
    result = prime * result + ((sourceId == null) ? 0 : sourceId.hashCode());
    result = prime * result + ((containerId == null) ? 0 : containerId.hashCode());
    result = prime * result + ((filter == null) ? 0 : filter.hashCode());

    return result;
	}

  public static int searchCriteriaHashCode(String device_key, String sourceId) {
    final int prime = 31;
	int result = 1;
    result = prime * result + ((device_key == null) ? 0 : device_key.hashCode());
	result = prime * result + ((sourceId == null) ? 0 : sourceId.hashCode());

	return result;
	}

}
