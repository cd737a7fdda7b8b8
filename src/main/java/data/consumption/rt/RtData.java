package data.consumption.rt;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Observable;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.HistogramValueDescriptor;
import model.consumption.rt.InstantTypeEnum;
import model.consumption.rt.InstantValueDescriptor;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.PieChartValueDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;

public class RtData extends Observable {

	private static RtData instance;

	public static String DATA_CHANGED = "RT_DATA_CHANGED";

	/**
	 * Created on first call; after reset() the next call builds a fresh, empty instance.
	 */
	public static RtData getInstance() {
		if (instance == null) {
			instance = new RtData();
		}
		return instance;
	}

	/**
	 * Empties the maps before dropping the instance, because clear() works on the static instance
	 * and would do nothing once it is null.
	 */
	public static void reset() {
		if (instance == null) {
			return;
		}
		clear();
		instance = null;
	}

	/**
	 * Each map is emptied under its own lock. Both type lists become null, so their getters return
	 * null until they are set again.
	 */
	public static void clear() {
		if (instance == null) {
			return;
		}
		synchronized (instance.totalValues) {
			instance.totalValues.clear();
		}
		synchronized (instance.instantValues) {
			instance.instantValues.clear();
		}
		synchronized (instance.histogramValues) {
			instance.histogramValues.clear();
		}
		synchronized (instance.pieChartValues) {
			instance.pieChartValues.clear();
		}
		if (instance.dataTypeList != null) {
			instance.dataTypeList.clear();
			instance.dataTypeList = null;
		}
		if (instance.chartTypeList != null) {
			instance.chartTypeList.clear();
			instance.chartTypeList = null;
		}
	}

	private String deviceKey;

	// Data types list
	private ArrayList<RtDataTypeEnum> dataTypeList = null;
	// Chart types list
	private ArrayList<ChartTypeEnum> chartTypeList = null;

	// map of values
	// KEY is deviceKey+dataType+categoryValueType
	private SparseArray<TotalValueDescriptor> totalValues = new SparseArray<TotalValueDescriptor>();
	// KEY is deviceKey+instantType
	private SparseArray<InstantValueDescriptor> instantValues = new SparseArray<InstantValueDescriptor>();
	// KEY is deviceKey+chartType+labelType+dataType+categoryValueType
	private SparseArray<HistogramValueDescriptor> histogramValues = new SparseArray<HistogramValueDescriptor>();
	// KEY is deviceKey+chartType+labelType+dataType+ldDateDescriptor
	private SparseArray<PieChartValueDescriptor> pieChartValues = new SparseArray<PieChartValueDescriptor>();

	public void notifyDataChanged() {
		// Observable.notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		// Observers receive DATA_CHANGED as the argument of update().
		notifyObservers(DATA_CHANGED);
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		// Moving to a different key, or from a key to null, empties every cached value. The first
		// assignment from null keeps them.
		if (this.deviceKey != null && !this.deviceKey.equals(deviceKey)) {
			clear();
		}
		this.deviceKey = deviceKey;
	}

	/**
	 * @return the dataTypeList
	 */
	public ArrayList<RtDataTypeEnum> getDataTypeList() {
		return dataTypeList;
	}

	/**
	 * @param dataTypeList the dataTypeList to set
	 */
	public void setDataTypeList(ArrayList<RtDataTypeEnum> dataTypeList) {
		this.dataTypeList = dataTypeList;
	}

	/**
	 * @return the chartTypeList
	 */
	public ArrayList<ChartTypeEnum> getChartTypeList() {
		synchronized (instance) {
			return chartTypeList;
		}
	}

	/**
	 * @param chartTypeList the chartTypeList to set
	 */
	public void setChartTypeList(ArrayList<ChartTypeEnum> chartTypeList) {
		synchronized (instance) {
			this.chartTypeList = chartTypeList;
		}
	}

	/**
	 * Get total value descriptor from map to device type and category value type
	 * @param deviceKey
	 * @param dataType
	 * @param valueType
	 * @return total value descriptor or null
	 */
	public TotalValueDescriptor getTotalValue(String deviceKey, RtDataTypeEnum dataType, CategoryValueTypeEnum valueType) {
		synchronized (this.totalValues) {
			// Getters and setters must pass the same arguments, as this int alone is the key into
			// the map.
			int key = totalValueHashCode(deviceKey, dataType, valueType);
			return this.totalValues.get(key);
		}
	}

	/**
	 * Set total value descriptor to map to device type and category value type
	 * @param deviceKey
	 * @param dataType
	 * @param valueType
	 * @param descriptor null to remove
	 */
	public void setTotalValue(String deviceKey, RtDataTypeEnum dataType, CategoryValueTypeEnum valueType,
			TotalValueDescriptor descriptor) {
		synchronized (this.totalValues) {
			int key = totalValueHashCode(deviceKey, dataType, valueType);
			// A null descriptor removes the entry rather than storing null.
			if (descriptor != null) {
				this.totalValues.put(key, descriptor);
			} else {
				this.totalValues.remove(key);
			}
		}
	}

	/**
	 * Get instantaneous value descriptor from map to instant type
	 * @param deviceKey
	 * @param instantType
	 * @return instantaneous value descriptor or null
	 */
	public InstantValueDescriptor getInstantaneValue(String deviceKey, InstantTypeEnum instantType) {
		synchronized (this.instantValues) {
			int key = instantValueHashCode(deviceKey, instantType);
			return this.instantValues.get(key);
		}
	}

	/**
	 * Set instantaneous value descriptor to map to instant type
	 * @param deviceKey
	 * @param instantType
	 * @param descriptor null to remove
	 */
	public void setInstantaneValue(String deviceKey, InstantTypeEnum instantType,
			InstantValueDescriptor descriptor) {
		synchronized (this.instantValues) {
			int key = instantValueHashCode(deviceKey, instantType);
			if (descriptor != null) {
				this.instantValues.put(key, descriptor);
			} else {
				this.instantValues.remove(key);
			}
		}
	}

	/**
	 * Get chart value descriptor from map
	 * @param deviceKey
	 * @param chartType
	 * @param chartTypeLabel 
	 * @param dataType 
	 * @param valueType 
	 * @return chart value descriptor or null
	 */
	public HistogramValueDescriptor getHistogramValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartTypeLabel,
			RtDataTypeEnum dataType, CategoryValueTypeEnum valueType) {
		synchronized (this.histogramValues) {
			int key = histogramValueHashCode(deviceKey, chartType, chartTypeLabel, dataType, valueType);
			return this.histogramValues.get(key);
		}
	}

	/**
	 * Set chart value descriptor into map
	 * @param deviceKey
	 * @param chartType
	 * @param chartTypeLabel
	 * @param dataType
	 * @param valueType
	 * @param descriptor null to remove
	 */
	public void setHistogramValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartTypeLabel,
			RtDataTypeEnum dataType, CategoryValueTypeEnum valueType,
			HistogramValueDescriptor descriptor) {
		synchronized (this.histogramValues) {
			int key = histogramValueHashCode(deviceKey, chartType, chartTypeLabel, dataType, valueType);
			if (descriptor != null) {
				this.histogramValues.put(key, descriptor);
			} else {
				this.histogramValues.remove(key);
			}
		}
	}

	/**
	 * Get chart value descriptor from map
	 * @param deviceKey
	 * @param chartType
	 * @param chartTypeLabel 
	 * @param dataType 
	 * @param descriptor
	 * @return chart value descriptor or null
	 */
	public PieChartValueDescriptor getPieChartValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartTypeLabel,
			RtDataTypeEnum dataType, LdDateDescriptor descriptor) {
		synchronized (this.pieChartValues) {
			int key = pieChartValueHashCode(deviceKey, chartType, chartTypeLabel, dataType, descriptor);
			return this.pieChartValues.get(key);
		}
	}

	/**
	 * Set chart value descriptor into map
	 * @param deviceKey
	 * @param chartType
	 * @param chartTypeLabel
	 * @param dataType
	 * @param descriptor 
	 * @param value null to remove
	 */
	public void setPieChartValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartTypeLabel,
			RtDataTypeEnum dataType, LdDateDescriptor descriptor, PieChartValueDescriptor value) {
		synchronized (this.pieChartValues) {
			int key = pieChartValueHashCode(deviceKey, chartType, chartTypeLabel, dataType, descriptor);
			if (value != null) {
				this.pieChartValues.put(key, value);
			} else {
				this.pieChartValues.remove(key);
			}
		}
	}

	/**
	 * Hash code for total value descriptor
	 * @param deviceKey
	 * @param dataType
	 * @param valueType
	 */
	public static int totalValueHashCode(String deviceKey, RtDataTypeEnum dataType, CategoryValueTypeEnum valueType) {
		// Folds the arguments with multiplier 31 in a fixed order, so changing the order changes
		// every key. A null argument adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceKey == null) ? 0 : deviceKey.hashCode());
		result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
		result = prime * result + ((valueType == null) ? 0 : valueType.hashCode());
		return result;
	}

	/**
	 * Hash code for instantaneous value descriptor
	 * @param deviceKey
	 * @param instantType
	 */
	public static int instantValueHashCode(String deviceKey, InstantTypeEnum instantType) {
		// Same fold as totalValueHashCode, over the device key and instant type.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceKey == null) ? 0 : deviceKey.hashCode());
		result = prime * result + ((instantType == null) ? 0 : instantType.hashCode());
		return result;
	}

	/**
	 * Hash code for histogram value descriptor
	 * @param deviceKey
	 * @param labelType
	 * @param valueType
	 */
	public static int histogramValueHashCode(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum labelType,
			RtDataTypeEnum dataType, CategoryValueTypeEnum valueType) {
		// Argument order here is part of the key and must stay the same for every get and set.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceKey == null) ? 0 : deviceKey.hashCode());
		result = prime * result + ((chartType == null) ? 0 : chartType.hashCode());
		result = prime * result + ((labelType == null) ? 0 : labelType.hashCode());
		result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
		result = prime * result + ((valueType == null) ? 0 : valueType.hashCode());
		return result;
	}

	/**
	 * Hash code for chart value descriptor
	 * @param chartType
	 * @param dataType
	 * @param labelType
	 * @param descriptor 
	 */
	public static int pieChartValueHashCode(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum labelType,
			RtDataTypeEnum dataType, LdDateDescriptor descriptor) {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceKey == null) ? 0 : deviceKey.hashCode());
		result = prime * result + ((chartType == null) ? 0 : chartType.hashCode());
		result = prime * result + ((labelType == null) ? 0 : labelType.hashCode());
		result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
		// The date counts only for YEAR and MONTH charts. Other chart types, or a null chart type
		// or descriptor, give one key for every date.
		if (chartType != null && descriptor != null) {
			if (chartType.equals(ChartTypeEnum.YEAR)) {
				// The year is hashed as its decimal string, e.g. 2015 gives "2015".hashCode() =
				// 1537250.
				result = prime * result + ("" + descriptor.getYear()).hashCode();
			} else if (chartType.equals(ChartTypeEnum.MONTH)) {
				// getMonth() must not be null here, or hashCode() throws.
				result = prime * result + (descriptor.getMonth()).hashCode();
			} else {
				// Multiplies without adding a date term, so the fold still has the same number of
				// steps as the YEAR and MONTH branches.
				result = prime * result;
			}
		} else {
			result = prime * result;
		}
		return result;
	}
}
