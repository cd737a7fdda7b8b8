/*
 * One history entry, holding a label, the originator's id, name and type, a timestamp and the
 * zones involved. Only the zone accessors synchronize on the object's monitor; the other fields
 * use plain getters and setters.
 */
package model.protection.tyxalplus;

import java.util.ArrayList;
import java.util.List;

public class XxdAlarmHistoryDescriptor{

	    private String label;
	    
		private String originatorId;
		private String originatorName;
		private String originatorType;

		private long timestamp;
		private List<String> zones;
		
	    public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getOriginatorId() {
			return originatorId;
		}
		public void setOriginatorId(String originatorId) {
			this.originatorId = originatorId;
		}
		public String getOriginatorType() {
			return originatorType;
		}
		public void setOriginatorType(String originatorType) {
			this.originatorType = originatorType;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		/**
		 * Hands out the stored list itself, so changes made through it are seen by later addZone
		 * calls.
		 */
		public List<String> getZones() {
			synchronized (this) {
				return zones;
			}
		}
		public void setZones(List<String> zones) {
			synchronized (this) {
				this.zones = zones;
			}
		}
		/**
		 * Creates the list lazily on first call; a null name still creates the empty list but is
		 * not added, so addZone(null) on a fresh entry leaves zones empty rather than null.
		 */
		public void addZone(String zoneName) {
			synchronized (this) {
				if(this.zones == null){
					this.zones = new ArrayList<String>();
				}
				if(zoneName != null){
					this.zones.add(zoneName);
				}
			}
		}
		public String getOriginatorName() {
			return originatorName;
		}
		public void setOriginatorName(String originatorName) {
			this.originatorName = originatorName;
		}


		
	
	
	
}
