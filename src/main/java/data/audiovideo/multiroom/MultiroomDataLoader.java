/*
 * Keeps per-key loading and loaded state for seven kinds of multiroom data: capabilities, group
 * lists, queue pages, source lists, browse pages, search pages and search criteria. Each load
 * method marks the key as loading and returns early if it was already loading or already loaded.
 * Otherwise it runs a request task whose callback writes the response into the MultiroomData
 * singleton, records what was loaded, clears the loading flag and fires a change notification.
 * Unload methods reset the flags and store null, so a response still in flight finds loading false
 * and is dropped. Keys are ints from MultiroomData hash helpers, and accesses synchronize on the
 * sparse arrays themselves.
 */
package data.audiovideo.multiroom;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import data.audiovideo.multiroom.request.BrowseTask;
import data.audiovideo.multiroom.request.GetGroupListTask;
import data.audiovideo.multiroom.request.GetMultiRoomCapabilitiesTask;
import data.audiovideo.multiroom.request.GetQueueTask;
import data.audiovideo.multiroom.request.GetSearchCriteriaListTask;
import data.audiovideo.multiroom.request.GetSourceListTask;
import data.audiovideo.multiroom.request.SearchTask;

import java.util.Calendar;
import java.util.List;

import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MultiroomCapabilitiesDescriptor;
import model.audiovideo.multiroom.SearchCriteriaDescriptor;
import model.audiovideo.multiroom.SourceTypeEnum;

public class MultiroomDataLoader {
	/**
	 * Lazily created by getInstance and set back to null by reset; clear and reset act only on
	 * this object.
	 */
	private static MultiroomDataLoader instance = null;
	/**
	 * A queue or search page with fewer items than this (2) is treated as the final page; browse
	 * pages do not use it.
	 */
	public static int MIN_LOAD_TRACK_COUNT = 2;

	/**
	 * True from the start of a request until its response or cancellation; a missing key reads as
	 * false.
	 */
	private SparseBooleanArray capabilitiesLoading;
	/**
	 * True once a response has been stored, until unload or clear removes it.
	 */
	private SparseBooleanArray capabilitiesLoaded;

	private SparseBooleanArray groupListLoading;
	private SparseBooleanArray groupListLoaded;

	private SparseBooleanArray queueLoading;
	/**
	 * Start index of the last queue response, or startIndex plus size when that page was short; a
	 * missing key reads as -1, meaning no response yet.
	 */
	private SparseIntArray queueStartIndexRequested;

	private SparseBooleanArray sourceListLoading;
	/**
	 * Hour of day (0 to 23) at which the source list for the key was last stored; the list counts
	 * as loaded only while the current hour is the same.
	 */
	private SparseIntArray sourceListLoadedHour;

	private SparseBooleanArray browseLoading;
	/**
	 * End index (startIndex plus result size) of the last browse page received.
	 */
	private SparseIntArray browseLoadedCount;
	/**
	 * Start index of the last browse page received, not adjusted for short pages; -1 when absent.
	 */
	private SparseIntArray browseLoaded;
	/**
	 * Static counter shared by all browse keys, raised whenever a browse from index 0 actually
	 * starts; responses carrying an older value are ignored.
	 */
	private static long loadBrowseToken = 0;
	private SparseBooleanArray searchLoading;
	/**
	 * End index (startIndex plus result size) of the last search page received.
	 */
	private SparseIntArray searchLoadedCount;
	/**
	 * Start index of the last search page, or its end index when the page was short; -1 when
	 * absent.
	 */
	private SparseIntArray searchLoaded;

	private SparseBooleanArray searchCriteriaLoading;
	private SparseBooleanArray searchCriteriaLoaded;

	/**
	 * Creates the loader on first use; after reset the next call builds a new empty one.
	 */
	public static MultiroomDataLoader getInstance() {
		if (instance == null) {
			instance = new MultiroomDataLoader();
		}
		return instance;
	}

	public MultiroomDataLoader() {
		capabilitiesLoading = new SparseBooleanArray();
		capabilitiesLoaded = new SparseBooleanArray();
		groupListLoading = new SparseBooleanArray();
		groupListLoaded = new SparseBooleanArray();
		queueLoading = new SparseBooleanArray();
		queueStartIndexRequested = new SparseIntArray();
		sourceListLoading = new SparseBooleanArray();
		sourceListLoadedHour = new SparseIntArray();
		browseLoading = new SparseBooleanArray();
		browseLoadedCount = new SparseIntArray();
		browseLoaded = new SparseIntArray();
		searchLoading = new SparseBooleanArray();
		searchLoadedCount = new SparseIntArray();
		searchLoaded = new SparseIntArray();
		searchCriteriaLoading = new SparseBooleanArray();
		searchCriteriaLoaded = new SparseBooleanArray();
	}

	/**
	 * Clears every marker, then drops the singleton so the next getInstance returns a fresh
	 * loader; data already stored in MultiroomData is not touched here.
	 */
	public static void reset() {
		if (instance == null) {
			return;
		}
		
		clear();
		instance = null;
	}

	/**
	 * Forgets all loading and loaded markers, so the next load call for any key sends a new
	 * request, and a response still in flight finds loading false and returns without storing.
	 */
	public static void clear() {
		if (instance == null) {
			return;
		}

		synchronized(instance.capabilitiesLoading) {
			instance.capabilitiesLoading.clear();
		}
		synchronized(instance.capabilitiesLoaded) {
			instance.capabilitiesLoaded.clear();
		}
		synchronized(instance.groupListLoading) {
			instance.groupListLoading.clear();
		}
		synchronized(instance.groupListLoaded) {
			instance.groupListLoaded.clear();
		}
		synchronized(instance.queueLoading) {
			instance.queueLoading.clear();
		}
		synchronized(instance.queueStartIndexRequested) {
			instance.queueStartIndexRequested.clear();
		}
		synchronized(instance.sourceListLoading) {
			instance.sourceListLoading.clear();
		}
		synchronized(instance.sourceListLoadedHour) {
			instance.sourceListLoadedHour.clear();
		}
		synchronized(instance.browseLoading) {
			instance.browseLoading.clear();
		}
		synchronized(instance.browseLoaded) {
			instance.browseLoaded.clear();
		}
		synchronized(instance.browseLoadedCount) {
			instance.browseLoadedCount.clear();
		}
		synchronized(instance.searchLoading) {
			instance.searchLoading.clear();
		}
		synchronized(instance.searchLoaded) {
			instance.searchLoaded.clear();
			// The count array is cleared under the searchLoaded lock, the same lock loadSearch's
			// callback holds while writing both.
			instance.searchLoadedCount.clear();
		}
		synchronized(instance.searchCriteriaLoading) {
			instance.searchCriteriaLoading.clear();
		}
		synchronized(instance.searchCriteriaLoaded) {
			instance.searchCriteriaLoaded.clear();
		}
	}





	/**
	 * Loading is checked first, so while a load is in progress this reports false even if a
	 * response was stored earlier.
	 */
	public boolean isCapabilitiesLoaded(String device_key) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(capabilitiesLoading) {
			if (capabilitiesLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(capabilitiesLoaded) {
			if (capabilitiesLoaded.get(hashMapKey)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts a capabilities request unless one is running or a response is already recorded; the
	 * result arrives later through the listener below.
	 */
	public void loadCapabilities(String device_key) {
		final int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(capabilitiesLoading) {
			if (capabilitiesLoading.get(hashMapKey)) {
				// already loading
				return;
			}
			// Setting loading before the loaded check means a second concurrent call returns at
			// the check above instead of starting another task.
			capabilitiesLoading.put(hashMapKey, true);
		}
		synchronized(capabilitiesLoaded) {
			if (capabilitiesLoaded.get(hashMapKey)) {
				// already loaded
				synchronized(capabilitiesLoading) {
					capabilitiesLoading.put(hashMapKey, false);
				}
				return;
			}
		}

		GetMultiRoomCapabilitiesTask task = new GetMultiRoomCapabilitiesTask(device_key);
		task.setOnGetMultiRoomCapabilitiesResponseListener(new GetMultiRoomCapabilitiesTask.OnGetMultiRoomCapabilitiesResponseListener() {
			@Override
			public void onResponse(String device_key, MultiroomCapabilitiesDescriptor data) {
				synchronized(capabilitiesLoading) {
					// Unload or clear has set loading to false since the request began, so the
					// response is discarded.
					if (!capabilitiesLoading.get(hashMapKey)) {
						// unloaded
						return;
					}
				}
				
				MultiroomData.getInstance().setCapabilities(device_key, data);

				// Flags are updated before the notification, so listeners calling
				// isCapabilitiesLoaded already see true.
				synchronized(capabilitiesLoaded) {
					capabilitiesLoaded.put(hashMapKey, true);
				}
				synchronized(capabilitiesLoading) {
					capabilitiesLoading.put(hashMapKey, false);
				}

				// fire event
				MultiroomData.getInstance().notifyDataChanged();
			}
			@Override
			public void onCancelled(String device_key) {
				// Only loading is cleared; loaded stays unset, so the next loadCapabilities sends
				// a new request.
				synchronized(capabilitiesLoading) {
					capabilitiesLoading.put(hashMapKey, false);
				}
			}
		});
		task.execute();
	}

	/**
	 * Clearing loading makes any pending response drop itself, and deleting loaded lets the next
	 * load request again.
	 */
	public void unloadCapabilities(String device_key) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(capabilitiesLoading) {
			capabilitiesLoading.put(hashMapKey, false);
		}
		synchronized(capabilitiesLoaded) {
			capabilitiesLoaded.delete(hashMapKey);
		}
		MultiroomData.getInstance().setCapabilities(device_key, null);
	}





	/**
	 * Same rule as isCapabilitiesLoaded: false while loading, true only after a stored response.
	 */
	public boolean isGroupListLoaded(String device_key) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(groupListLoading) {
			if (groupListLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(groupListLoaded) {
			if (groupListLoaded.get(hashMapKey)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Follows the same steps as loadCapabilities, but stores the group list and fires
	 * notifyGroupsDataChanged.
	 */
	public void loadGroupList(String device_key) {
		final int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(groupListLoading) {
			if (groupListLoading.get(hashMapKey)) {
				// already loading
				return;
			}
			groupListLoading.put(hashMapKey, true);
		}
		synchronized(groupListLoaded) {
			if (groupListLoaded.get(hashMapKey)) {
				// already loaded
				synchronized(groupListLoading) {
					groupListLoading.put(hashMapKey, false);
				}
				return;
			}
		}

		GetGroupListTask task = new GetGroupListTask(device_key);
		task.setOnGetGroupListResponseListener(new GetGroupListTask.OnGetGroupListResponseListener() {
			@Override
			public void onResponse(String device_key, List<GroupDescriptor> data) {
				synchronized(groupListLoading) {
					if (!groupListLoading.get(hashMapKey)) {
						// unloaded
						return;
					}
				}
				
				MultiroomData.getInstance().setGroupList(device_key, data);

				synchronized(groupListLoaded) {
					groupListLoaded.put(hashMapKey, true);
				}
				synchronized(groupListLoading) {
					groupListLoading.put(hashMapKey, false);
				}

				// fire event
				MultiroomData.getInstance().notifyGroupsDataChanged();
			}
			@Override
			public void onCancelled(String device_key) {
				synchronized(groupListLoading) {
					groupListLoading.put(hashMapKey, false);
				}
			}
		});
		task.execute();
	}

	/**
	 * Stores a null group list and resets both markers, so the next loadGroupList requests again.
	 */
	public void unloadGroupList(String device_key) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(groupListLoading) {
			groupListLoading.put(hashMapKey, false);
		}
		synchronized(groupListLoaded) {
			groupListLoaded.delete(hashMapKey);
		}
		MultiroomData.getInstance().setGroupList(device_key, null);
	}





	/**
	 * True when the recorded index reaches the asked one, e.g. recorded 20 answers true for 0 or
	 * 20 and false for 40; false while loading or before any response.
	 */
	public boolean isQueueLoaded(String device_key, int startIndex) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(queueLoading) {
			if (queueLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(queueStartIndexRequested) {
			if (queueStartIndexRequested.get(hashMapKey, -1) >= startIndex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Complete when a response was recorded and its index is at least the stored queue size, e.g.
	 * a recorded 21 with 21 items stored; a recorded 0 with 20 stored is not complete.
	 */
	public boolean isQueueCompleted(String device_key) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(queueLoading) {
			if (queueLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(queueStartIndexRequested) {
			List<IBrowsable> queue = MultiroomData.getInstance().getQueue(device_key);
			int count = (queue != null ? queue.size() : 0);
			int requestedStartIndex = queueStartIndexRequested.get(hashMapKey, -1);
			if (queueStartIndexRequested.get(hashMapKey, -1) >= 0 && requestedStartIndex >= count) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Requests the page that begins right after the stored items, e.g. 20 stored items lead to
	 * loadQueue(device_key, 20); it does nothing while loading or once isQueueCompleted holds.
	 */
	public void loadNextQueue(String device_key) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(queueLoading) {
			if (queueLoading.get(hashMapKey)) {
				return;
			}
		}
		if (isQueueCompleted(device_key)) {
			return;
		}
		synchronized(queueStartIndexRequested) {
			List<IBrowsable> queue = MultiroomData.getInstance().getQueue(device_key);
			int count = (queue != null ? queue.size() : 0);
			// Called while holding the queueStartIndexRequested lock; loadQueue takes that lock
			// again, which Java monitors allow for the same thread.
			loadQueue(device_key, count);
		}
	}

	public void loadQueue(String device_key, int startIndex) {
		final int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(queueLoading) {
			if (queueLoading.get(hashMapKey)) {
				return;
			}
			queueLoading.put(hashMapKey, true);
		}
		synchronized(queueStartIndexRequested) {
			// Any recorded index at or past startIndex skips the request, e.g. recorded 20 skips a
			// request for 0 or 20.
			if (queueStartIndexRequested.get(hashMapKey, -1) >= startIndex) {
				// already loaded
				synchronized(queueLoading) {
					queueLoading.put(hashMapKey, false);
				}
				return;
			}
		}

		GetQueueTask task = new GetQueueTask(device_key, startIndex);
		task.setOnGetQueueResponseListener(new GetQueueTask.OnGetQueueResponseListener() {
			@Override
			public void onResponse(String device_key, int startIndex, List<IBrowsable> data) {
				synchronized(queueLoading) {
					if (!queueLoading.get(hashMapKey)) {
						// unloaded
						return;
					}
				}
				
				MultiroomData.getInstance().setQueue(device_key, startIndex, data);

				// check if last index reached
				int resultSize = (data != null ? data.size() : 0);
				synchronized(queueStartIndexRequested) {
					// A short page moves the marker past its items, e.g. 1 item at index 20
					// records 21, while a page of 2 or more at 20 records 20.
					if (resultSize < MIN_LOAD_TRACK_COUNT) {
						queueStartIndexRequested.put(hashMapKey, startIndex + resultSize);
					} else {
						queueStartIndexRequested.put(hashMapKey, startIndex);
					}
				}

				synchronized(queueLoading) {
					queueLoading.put(hashMapKey, false);
				}

				// fire event
				if (startIndex == 0) {
					MultiroomData.getInstance().notifyQueueDataChanged();
				} else {
					MultiroomData.getInstance().notifyQueueDataExtended();
				}
			}
			@Override
			public void onCancelled(String device_key, int startIndex) {
				// Clears loading only, leaving the recorded index, so the same page can be
				// requested again.
				synchronized(queueLoading) {
					queueLoading.put(hashMapKey, false);
				}
			}
		});
		task.execute();
	}

	public void unloadQueue(String device_key) {
		int hashMapKey = MultiroomData.multiroomHashCode(device_key);
		synchronized(queueLoading) {
			queueLoading.put(hashMapKey, false);
		}
		synchronized(queueStartIndexRequested) {
			queueStartIndexRequested.delete(hashMapKey);
		}
		// Stores null at index 0 and deletes the recorded index, so the next load starts from
		// scratch.
		MultiroomData.getInstance().setQueue(device_key, 0, null);
	}






	/**
	 * Keyed on device and source type; false while loading or when the list was stored in a
	 * different hour.
	 */
	public boolean isSourceListLoaded(String device_key, SourceTypeEnum source_type) {
		int hashMapKey = MultiroomData.musicSourceHashCode(device_key, source_type);
		synchronized(sourceListLoading) {
			if (sourceListLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(sourceListLoadedHour) {
			int thisHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// A missing key reads as -1, which never equals an hour of 0 to 23, e.g. stored at
			// hour 14, the list is reloaded once the clock reaches hour 15.
			if (sourceListLoadedHour.get(hashMapKey, -1) != thisHour) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same steps as the other loaders, but the loaded check compares the stored hour with the
	 * current one, so a list stored in an earlier hour is fetched again.
	 */
	public void loadSourceList(String device_key, SourceTypeEnum source_type) {
		final int hashMapKey = MultiroomData.musicSourceHashCode(device_key, source_type);
		synchronized(sourceListLoading) {
			if (sourceListLoading.get(hashMapKey)) {
				// already loading
				return;
			}
			sourceListLoading.put(hashMapKey, true);
		}
		synchronized(sourceListLoadedHour) {
			int thisHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (sourceListLoadedHour.get(hashMapKey, -1) == thisHour) {
				// already loaded
				synchronized(sourceListLoading) {
					sourceListLoading.put(hashMapKey, false);
				}
				return;
			}
		}

		GetSourceListTask task = new GetSourceListTask(device_key, source_type);
		task.setOnGetSourceListResponseListener(new GetSourceListTask.OnGetSourceListResponseListener() {
			@Override
			public void onResponse(String device_key, SourceTypeEnum source_type, List<IBrowsable> data) {
				synchronized(sourceListLoading) {
					if (!sourceListLoading.get(hashMapKey)) {
						// unloaded
						return;
					}
				}
				
				MultiroomData.getInstance().setSourceList(device_key, source_type, data);

				synchronized(sourceListLoadedHour) {
					// The hour is taken when the response arrives, not when the request was sent.
					int thisHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					sourceListLoadedHour.put(hashMapKey, thisHour);
				}
				synchronized(sourceListLoading) {
					sourceListLoading.put(hashMapKey, false);
				}

				// fire event
				MultiroomData.getInstance().notifyExplorerDataChanged();
			}
			@Override
			public void onCancelled(String device_key, SourceTypeEnum source_type) {
				synchronized(sourceListLoading) {
					sourceListLoading.put(hashMapKey, false);
				}
			}
		});
		task.execute();
	}





	/**
	 * Keys on container_id as given; a load made with browse_back_enabled was keyed with a null
	 * container, so its state is found by passing null here.
	 */
	public boolean isBrowseLoaded(String device_key, String source_id, String container_id, int startIndex) {
		int hashMapKey = MultiroomData.browseHashCode(device_key, source_id, container_id);
		synchronized(browseLoading) {
			if (browseLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(browseLoaded) {
			if (browseLoaded.get(hashMapKey, -1) >= startIndex) {
				// Debug trace to standard output.
				System.out.println("MULTIROOM DATALOADER isBrowseLoaded device_key="+device_key+", sourceId="+source_id+", containerId="+container_id+", hashMapKey="+hashMapKey+" >> true");
				return true;
			}
		}
		System.out.println("MULTIROOM DATALOADER isBrowseLoaded device_key="+device_key+", sourceId="+source_id+", containerId="+container_id+", hashMapKey="+hashMapKey+" >> false");
		return false;
	}

	/**
	 * Complete when a response was recorded and its start index is at least the stored item count,
	 * e.g. a page at 45 that returned nothing, with 45 items stored.
	 */
	public boolean isBrowseCompleted(String device_key, String source_id, String container_id) {
		int hashMapKey = MultiroomData.browseHashCode(device_key, source_id, container_id);
		synchronized(browseLoading) {
			if (browseLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(browseLoaded) {
			List<IBrowsable> browseItems = MultiroomData.getInstance().browse(device_key, source_id, container_id);
			int count = (browseItems != null ? browseItems.size() : 0);
			int requestedStartIndex = browseLoaded.get(hashMapKey, -1);
			if (browseLoaded.get(hashMapKey, -1) >= 0 && requestedStartIndex >= count) {
				System.out.println("MULTIROOM DATALOADER isBrowseCompleted device_key="+device_key+", sourceId="+source_id+", containerId="+container_id+", hashMapKey="+hashMapKey+" >> true");
				return true;
			}
		}

		System.out.println("MULTIROOM DATALOADER isBrowseCompleted device_key="+device_key+", sourceId="+source_id+", containerId="+container_id+", hashMapKey="+hashMapKey+" >> false");
		return false;
	}

	/**
	 * Plain browse: no browse-back keying, unfiltered and without serialization.
	 */
	public void loadBrowse(String device_key, String source_id, String container_id, int startIndex) {
		loadBrowse(device_key, source_id, container_id, startIndex, false, false);
	}

	/**
	 * Browse with the chosen browse-back keying, unfiltered and without serialization.
	 */
	public void loadBrowse(String device_key, String source_id, String container_id, int startIndex, boolean browse_back_enabled) {
		loadBrowse(device_key, source_id, container_id, startIndex, browse_back_enabled, false);
	}

	/**
	 * Browse without serialization and with a null serialization_uuid.
	 */
	public void loadBrowse(String device_key, String source_id, String container_id, int startIndex, boolean browse_back_enabled, boolean filtered) {
		loadBrowse(device_key, source_id, container_id, startIndex, browse_back_enabled, filtered, false, null);
	}

	/**
	 * Starts a browse page request for the key unless one is running or a page at or past
	 * startIndex is recorded; filtered, serialize and serialization_uuid are passed only to the
	 * task.
	 */
	public void loadBrowse(final String device_key, final String source_id, final String container_id, final int startIndex, final boolean browse_back_enabled, final boolean filtered, final boolean serialize, final String serialization_uuid) {
		// With browse_back_enabled the key uses a null container, so every container of that
		// device and source shares one loading and loaded slot.
		final int hashMapKey = MultiroomData.browseHashCode(device_key, source_id, (browse_back_enabled ? null : container_id));
		synchronized(browseLoading) {
			if (browseLoading.get(hashMapKey)) {
				// already loading
				return;
			}
			// The token is raised only when a browse from 0 actually begins, after the loading
			// check; because it is static, pending responses for every other key then fail the
			// token check too.
			if (startIndex == 0) {
				loadBrowseToken++;
			}
			browseLoading.put(hashMapKey, true); // load begin
		}
		System.out.println("MULTIROOM DATALOADER loadBrowse device_key="+device_key+", sourceId="+source_id+", containerId="+container_id+", startIndex="+startIndex+", hashMapKey="+hashMapKey+", token="+loadBrowseToken);

		synchronized(browseLoaded) {
			// A recorded start index at or past startIndex means this page was already received,
			// e.g. recorded 40 skips requests for 0 to 40.
			if (browseLoaded.get(hashMapKey, -1) >= startIndex) {
				// already loaded
				synchronized(browseLoading) {
					browseLoading.put(hashMapKey, false); // load end
				}
				return;
			}
		}
		
		final long token = loadBrowseToken;
		// The task always receives the real container_id, even when the key and stored data use a
		// null container.
		BrowseTask task = new BrowseTask(device_key, source_id, container_id, startIndex, filtered, serialize, serialization_uuid);
		task.setOnBrowseResponseListener(new BrowseTask.OnBrowseResponseListener() {
			@Override
			public void onResponse(String device_key, String source_id, String container_id, int startIndex, boolean serialize, boolean filtered, String serialization_uuid, List<IBrowsable> data) {
				synchronized(browseLoading) {
					// a newer browse from index 0 supersedes this response
					if (token != loadBrowseToken) {
						return;
					}
					if (!browseLoading.get(hashMapKey)) {
						// unloaded
						return;
					}
				}
				System.out.println("MULTIROOM DATALOADER"+" loadBrowse onResponse "+"device_key="+device_key+", sourceId="+source_id+", containerId="+container_id+", startIndex="+startIndex+", hashMapKey="+hashMapKey+", token="+token+", resultSize="+(data == null ? "null" : String.valueOf(data.size())));

				// With browse_back_enabled the page is stored under a null container, matching the
				// key used above.
				MultiroomData.getInstance().setBrowse(device_key, source_id, (browse_back_enabled ? null : container_id), startIndex, data);

				int resultSize = (data != null ? data.size() : 0);
				synchronized(browseLoaded) {
					// The start index is recorded even for short pages, so completion relies on a
					// later page starting at or past the stored count.
					browseLoaded.put(hashMapKey, startIndex);
					browseLoadedCount.put(hashMapKey, startIndex + resultSize);
				}

				synchronized(browseLoading) {
					browseLoading.put(hashMapKey, false); // load end
				}

				// fire event
				MultiroomData.getInstance().notifyExplorerDataChanged();
			}
			@Override
			public void onCancelled(String device_key, String source_id, String container_id, int startIndex, boolean serialize, boolean filtered, String serialization_uuid) {
				synchronized(browseLoading) {
					browseLoading.put(hashMapKey, false); // load end
				}
			}
		});
		task.execute();
	}

	/**
	 * Keys on container_id as given, so state from a browse_back_enabled load is reset only when
	 * null is passed.
	 */
	public void unloadBrowse(String device_key, String source_id, String container_id) {
		int hashMapKey = MultiroomData.browseHashCode(device_key, source_id, container_id);
		System.out.println("MULTIROOM DATALOADER unloadBrowse device_key="+device_key+", sourceId="+source_id+", containerId="+container_id+", hashMapKey="+hashMapKey);
		synchronized(browseLoading) {
			browseLoading.put(hashMapKey, false);
		}
		synchronized(browseLoaded) {
			browseLoaded.delete(hashMapKey);
			browseLoadedCount.delete(hashMapKey);
		}
		MultiroomData.getInstance().setBrowse(device_key, source_id, container_id, 0, null);
	}






	/**
	 * False while loading or when the recorded index is below startIndex, e.g. recorded 30 answers
	 * false for 31.
	 */
	public boolean isSearchLoaded(String device_key, String source_id, String container_id, String searchText, int startIndex) {
		int hashMapKey = MultiroomData.searchHashCode(device_key, source_id, container_id, searchText);

		synchronized(searchLoading) {
			if (searchLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(searchLoaded) {
			if (searchLoaded.get(hashMapKey, -1) < startIndex) {
				return false;
			}
		}
		
		return true;
	}

	public boolean isSearchCompleted(String device_key, String source_id, String container_id, String searchText) {
		int hashMapKey = MultiroomData.searchHashCode(device_key, source_id, container_id, searchText);
		synchronized(searchLoading) {
			if (searchLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(searchLoaded) {
			List<IBrowsable> searchItems = MultiroomData.getInstance().search(device_key, source_id, container_id, searchText);
			int count = (searchItems != null ? searchItems.size() : 0);
			int requestedStartIndex = searchLoaded.get(hashMapKey, -1);
			// Needs one response (searchLoaded not -1), then compares the recorded index with
			// the stored item count, e.g. 31 recorded with 31 items stored counts as complete.
			if (searchLoaded.get(hashMapKey, -1) >= 0 && requestedStartIndex >= count) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same steps as loadQueue, keyed on device, source, container and search text, with each
	 * result stored through setSearch.
	 */
	public void loadSearch(String device_key, String source_id, String container_id, String searchText, int startIndex) {
		final int hashMapKey = MultiroomData.searchHashCode(device_key, source_id, container_id, searchText);
		synchronized(searchLoading) {
			if (searchLoading.get(hashMapKey)) {
				// already loading
				return;
			}
			searchLoading.put(hashMapKey, true); // load begin
		}

		synchronized(searchLoaded) {
			if (searchLoaded.get(hashMapKey, -1) >= startIndex) {
				// already loaded
				synchronized(searchLoading) {
					searchLoading.put(hashMapKey, false); // load end
				}
				return;
			}
		}
		
		SearchTask task = new SearchTask(device_key, source_id, container_id, searchText, startIndex);
		task.setOnSearchResponseListener(new SearchTask.OnSearchResponseListener() {
			@Override
			public void onResponse(String device_key, String source_id, String container_id, String searchText, int startIndex, List<IBrowsable> data) {
				synchronized(searchLoading) {
					if (!searchLoading.get(hashMapKey)) {
						// unloaded
						return;
					}
				}
				
				MultiroomData.getInstance().setSearch(device_key, source_id, container_id, searchText, startIndex, data);

				// check if last index reached
				int resultSize = (data != null ? data.size() : 0);
				synchronized(searchLoaded) {
					// A short page records its end index, e.g. 1 item at 30 records 31, while a
					// page of 2 or more at 30 records 30.
					if (resultSize < MIN_LOAD_TRACK_COUNT) {
						searchLoaded.put(hashMapKey, startIndex + resultSize);
					} else {
						searchLoaded.put(hashMapKey, startIndex);
					}
					// The end index is recorded whether or not the page was short.
					searchLoadedCount.put(hashMapKey, startIndex + resultSize);
				}

				synchronized(searchLoading) {
					searchLoading.put(hashMapKey, false); // load end
				}

				// fire event
				MultiroomData.getInstance().notifyExplorerDataChanged();
			}
			@Override
			public void onCancelled(String device_key, String source_id, String container_id, String searchText, int startIndex) {
				// Clears loading only, so the same page can be requested again.
				synchronized(searchLoading) {
					searchLoading.put(hashMapKey, false); // load end
				}
			}
		});
		task.execute();
	}

	/**
	 * Stores a null result at index 0 and deletes both indexes, so the next search for this text
	 * starts fresh.
	 */
	public void unloadSearch(String device_key, String source_id, String container_id, String searchText) {
		int hashMapKey = MultiroomData.searchHashCode(device_key, source_id, container_id, searchText);
		synchronized(searchLoading) {
			searchLoading.put(hashMapKey, false);
		}
		synchronized(searchLoaded) {
			searchLoaded.delete(hashMapKey);
			searchLoadedCount.delete(hashMapKey);
		}
		MultiroomData.getInstance().setSearch(device_key, source_id, container_id, searchText, 0, null);
	}





	/**
	 * Keyed on device and source; true only after a stored response and while no load is running.
	 */
	public boolean isSearchCriteriaLoaded(String device_key, String source_id) {
		int hashMapKey = MultiroomData.searchCriteriaHashCode(device_key, source_id);

		synchronized(searchCriteriaLoading) {
			if (searchCriteriaLoading.get(hashMapKey)) {
				return false;
			}
		}
		synchronized(searchCriteriaLoaded) {
			if (!searchCriteriaLoaded.get(hashMapKey)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same steps as loadCapabilities, but stores the criteria list and fires
	 * notifySearchCriteriaDataChanged.
	 */
	public void loadSearchCriteria(String device_key, String source_id) {
		final int hashMapKey = MultiroomData.searchCriteriaHashCode(device_key, source_id);
		synchronized(searchCriteriaLoading) {
			if (searchCriteriaLoading.get(hashMapKey)) {
				// already loading
				return;
			}
			searchCriteriaLoading.put(hashMapKey, true); // load begin
		}

		synchronized(searchCriteriaLoaded) {
			if (searchCriteriaLoaded.get(hashMapKey)) {
				// already loaded
				synchronized(searchCriteriaLoading) {
					searchCriteriaLoading.put(hashMapKey, false); // load end
				}
				return;
			}
		}
		
		GetSearchCriteriaListTask task = new GetSearchCriteriaListTask(device_key, source_id);
		task.setOnGetSearchCriteriaListResponseListener(new GetSearchCriteriaListTask.OnGetSearchCriteriaListResponseListener() {
			@Override
			public void onResponse(String device_key, String source_id, List<SearchCriteriaDescriptor> data) {
				synchronized(searchCriteriaLoading) {
					if (!searchCriteriaLoading.get(hashMapKey)) {
						// unloaded
						return;
					}
				}
				
				MultiroomData.getInstance().setSearchCriteriaList(device_key, source_id, data);

				synchronized(searchCriteriaLoaded) {
					searchCriteriaLoaded.put(hashMapKey, true); // loaded
				}
				synchronized(searchCriteriaLoading) {
					searchCriteriaLoading.put(hashMapKey, false); // load end
				}

				// fire event
				MultiroomData.getInstance().notifySearchCriteriaDataChanged();
			}
			@Override
			public void onCancelled(String device_key, String source_id) {
				synchronized(searchCriteriaLoading) {
					searchCriteriaLoading.put(hashMapKey, false); // load end
				}
			}
		});
		task.execute();
	}

	/**
	 * Stores a null criteria list and resets both markers, so the next loadSearchCriteria requests
	 * again.
	 */
	public void unloadSearchCriteria(String device_key, String source_id) {
		int hashMapKey = MultiroomData.searchCriteriaHashCode(device_key, source_id);
		synchronized(searchCriteriaLoading) {
			searchCriteriaLoading.put(hashMapKey, false);
		}
		synchronized(searchCriteriaLoaded) {
			searchCriteriaLoaded.delete(hashMapKey);
		}
		MultiroomData.getInstance().setSearchCriteriaList(device_key, source_id, null);
	}



}
