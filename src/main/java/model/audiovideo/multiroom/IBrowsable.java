/*
 * Common contract for items listed while browsing. Items can be compared by content through
 * dataEquals and carry a number that can be changed.
 */
package model.audiovideo.multiroom;

import java.io.Serializable;

public interface IBrowsable extends Serializable {
	String getId();
	long getNumber();
	void setNumber(long number);
	String getName();
	String getImageUrl();
	boolean isBrowsable();
	boolean dataEquals(IBrowsable b);
	long getQueueId();
}
