/*
 * Process-wide cache of picture string lists per room, shared by the loader and its observers.
 * Lists live in a SparseArray keyed by an int derived from the room key, and every access
 * synchronizes on that array. setRoomPictureList merges pages by offset, and notifyDataChanged
 * alerts observers with the DATA_CHANGED tag.
 */
package data.picture;

import android.util.SparseArray;

import java.util.List;
import java.util.Observable;

public class PictureData extends Observable {

	public static String DATA_CHANGED = "PICTURE_DATA_CHANGED";

	private static PictureData instance;
	public static PictureData getInstance() {
		if (instance == null) instance = new PictureData();
		return instance;
	}

	public static void reset() {
		if (instance == null) return;

		clear();

		instance = null;
	}

	public static void clear() {
		if (instance == null) return;

		synchronized (instance.roomPictureList) {
			instance.roomPictureList.clear();
		}
	}

	public void notifyDataChanged() {
		setChanged();
		notifyObservers(DATA_CHANGED);
	}


	private SparseArray<List<String>> roomPictureList;

	public PictureData() {
		roomPictureList = new SparseArray<List<String>>();
	}

	public List<String> getRoomPictureList(String roomKey) {
		synchronized (roomPictureList) {
			int roomPictureHashCode = roomPictureHashCode(roomKey);
			return roomPictureList.get(roomPictureHashCode);
		}
	}

	/**
	 * Index 0 replaces the list. At a later index, the page is appended when the list holds
	 * exactly index entries. When the list is longer it is first cut back to index entries (size
	 * 10, index 6: four removed, then appended). A shorter list is left unchanged, and a null page
	 * removes the room.
	 */
	public void setRoomPictureList(String roomKey, int index, List<String> loadedList) {
		synchronized (roomPictureList) {

			int roomPictureHashCode = roomPictureHashCode(roomKey);

			if (loadedList != null) {
				if(index == 0) {
					// Reset
					// ---
					roomPictureList.put(roomPictureHashCode, loadedList);
				} else {
					// Load data
					// ---
					List<String> masterList = roomPictureList.get(roomPictureHashCode);
					if (masterList == null) {
						roomPictureList.put(roomPictureHashCode, loadedList);
					} else {
						if (masterList.size() == index) {
							masterList.addAll(loadedList);
						} else if (masterList.size() > index) {
							while (masterList.size() > index) {
								masterList.remove(masterList.size() - 1);
							}
							masterList.addAll(loadedList);
						}
					}
				}
			} else {
				roomPictureList.remove(roomPictureHashCode);
			}
		}
	}

	/**
	 * Equal room keys always give the same int, and a null key gives 31.
	 */
	public static int roomPictureHashCode(String roomKey) {
		// Key derived from the room key only
		// ---
		final int prime = 31;
		int result = 1;

		result = prime * result + ((roomKey == null) ? 0 : roomKey.hashCode());

		return result;
	}
}
