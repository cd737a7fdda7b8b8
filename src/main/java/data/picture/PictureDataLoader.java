/*
 * Coordinates paged loading of room pictures into PictureData. For each room, keyed by
 * PictureData.roomPictureHashCode, it keeps a loading flag and the end offset (index plus count)
 * of the last stored page, each map under its own lock. When a wanted count isn't covered yet,
 * getRoomPictureList starts a GetPicturesForRoomListTask and returns null. The task's response
 * stores the page, records the offset, clears the flag and notifies PictureData observers.
 */
package data.picture;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import data.picture.request.GetPicturesForRoomListTask;

import java.util.List;

public class PictureDataLoader {

	private static PictureDataLoader instance;
	public static PictureDataLoader getInstance() {
		if (instance == null) instance = new PictureDataLoader();
		return instance;
	}

	public static void reset() {
		if (instance == null) return;

		clear();

		instance = null;
	}

	public static void clear() {
		if (instance == null) return;

		synchronized (instance.roomPictureListLoading) {
			instance.roomPictureListLoading.clear();
		}
		synchronized (instance.roomPictureListLoadedCount) {
			instance.roomPictureListLoadedCount.clear();
		}
	}

	private SparseBooleanArray roomPictureListLoading;
	private SparseIntArray roomPictureListLoadedCount;

	public PictureDataLoader() {
		roomPictureListLoading = new SparseBooleanArray();
		roomPictureListLoadedCount = new SparseIntArray();
	}

	/**
	 * Returns null while a load is needed or running; the list can be read once DATA_CHANGED is
	 * sent.
	 */
	public List<String> getRoomPictureList(String roomKey, int index, int count) {
		if (!isRoomPictureListLoaded(roomKey, count)) {
			loadRoomPictureList(roomKey, index, count);
			return null;
		} else {
			return PictureData.getInstance().getRoomPictureList(roomKey);
		}
	}

	public List<String> getAllRoomPictureList(String roomKey) {
		return PictureData.getInstance().getRoomPictureList(roomKey);
	}
	
	/**
	 * Loaded means no load in flight and a recorded offset strictly above count, where a room
	 * never loaded reads -1. After index 0, count 20, the offset is 20, so count 19 is loaded but
	 * 20 is not.
	 */
	public boolean isRoomPictureListLoaded(String roomKey, int count) {
		int roomPictureHashCode = PictureData.roomPictureHashCode(roomKey);
		synchronized (roomPictureListLoading) {
			if(roomPictureListLoading.get(roomPictureHashCode)) return false;
		}
		synchronized (roomPictureListLoadedCount) {
			return roomPictureListLoadedCount.get(roomPictureHashCode, -1) > count;
		}
	}

	/**
	 * A short final page leaves the offset above the list size (offset 40, list 33), which counts
	 * as completed; a full page (40, 40) does not.
	 */
	public boolean isRoomPictureListCompleted(String roomKey) {
		int roomPictureHashCode = PictureData.roomPictureHashCode(roomKey);
		synchronized (roomPictureListLoading) {
			if(roomPictureListLoading.get(roomPictureHashCode)) return false;
		}
		synchronized (roomPictureListLoadedCount) {
			List<String> fullPictureList = getAllRoomPictureList(roomKey);
			int fullPictureListSize = fullPictureList != null ? fullPictureList.size() : 0;
			
			return roomPictureListLoadedCount.get(roomPictureHashCode, -1) > fullPictureListSize;
		}
	}

	public void loadRoomPictureList(String roomKey, final int index, final int count) {

		// Already loading, already done
		// ---
		final int hashMapKey = PictureData.roomPictureHashCode(roomKey);

		// The flag is set before the offset check, so a second call returns at once while a task
		// is pending; it is cleared if the offset already covers count.
		synchronized (roomPictureListLoading) {
			if(roomPictureListLoading.get(hashMapKey)) return;
			roomPictureListLoading.put(hashMapKey, true);
		}
		synchronized (roomPictureListLoadedCount) {
			if(roomPictureListLoadedCount.get(hashMapKey, -1) > count) {
				synchronized (roomPictureListLoading) {
					roomPictureListLoading.put(hashMapKey, false);
				}
				return;
			}
		}

		GetPicturesForRoomListTask getAlarmHistoryObjectListTask = new GetPicturesForRoomListTask(roomKey, index, count);
		getAlarmHistoryObjectListTask.setOnGetAlarmHistoryObjectListResponseListener(new GetPicturesForRoomListTask.OnGetAlarmHistoryObjectListResponseListener() {

			@Override
			public void onResponse(String roomKey, int index, int count, List<String> result) {
				// A response arriving after unloadRoomPictureList cleared the flag is dropped.
				synchronized (roomPictureListLoading) {
					if(!roomPictureListLoading.get(hashMapKey))
						return;
				}

				PictureData.getInstance().setRoomPictureList(roomKey, index, result);

				synchronized (roomPictureListLoadedCount) {
					// Records the requested end, not the count received, which
					// isRoomPictureListCompleted relies on.
					roomPictureListLoadedCount.put(hashMapKey, index + count);
				}

				synchronized (roomPictureListLoading) {
					roomPictureListLoading.put(hashMapKey, false);
				}

				PictureData.getInstance().notifyDataChanged();
			}

			@Override
			public void onCancelled(String roomKey, int index, int count) {
				synchronized (roomPictureListLoading) {
					roomPictureListLoading.put(hashMapKey, false);
				}
			}
		});

		getAlarmHistoryObjectListTask.execute();

	}

	/**
	 * Clears the flag, the offset and the cached list, so the next request starts from index zero.
	 */
	public void unloadRoomPictureList(String roomKey) {
		int roomPictureHashCode = PictureData.roomPictureHashCode(roomKey);
		synchronized (roomPictureListLoading) {
			roomPictureListLoading.put(roomPictureHashCode, false);
		}

		synchronized (roomPictureListLoadedCount) {
			roomPictureListLoadedCount.delete(roomPictureHashCode);
		}

		PictureData.getInstance().setRoomPictureList(roomKey, 0, null);
	}
}
