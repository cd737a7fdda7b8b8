package model.consumption.rt;

import java.io.Serializable;
import java.util.ArrayList;

/***********************************************************************************************************************
 * This class describes the content of a page.
 *
 **********************************************************************************************************************/
public class RtPageDescriptor implements Serializable {
	/**
     * The serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * The chart type that are displayed in this page.
     */
    private ArrayList<ChartTypeEnum> chart_types = null;

    /**
     * The instant types that are displayed in this page.
     */
    private ArrayList<InstantTypeEnum> instant_types = null;

	/**
	 * The type of data that are available in the page to be displayed.
	 */
	private ArrayList<RtDataTypeEnum> types = null;

	/**
	 * A getter to access the page chart types.
	 *
	 * @return The page chart types.
	 */
	public ArrayList<ChartTypeEnum> getChart_types() {
		// All three lists start as null, not empty, and stay null until their setter is called, so
		// callers must check for null before iterating.
		return chart_types;
	}

	/**
	 * A setter to modify the page chart types.
	 *
	 * @param chart_types The new page chart types.
	 */
	public void setChart_types(ArrayList<ChartTypeEnum> chart_types) {
		// The given list is stored as is, so later changes made by the caller show in the page.
		// Serialization works because ArrayList and enums are serializable.
		this.chart_types = chart_types;
	}

	/**
	 * A getter to access the page instant types.
	 *
	 * @return The page instant types.
	 */
	public ArrayList<InstantTypeEnum> getInstant_types() {
		return instant_types;
	}

	/**
	 * A setter to modify the page instant types.
	 *
	 * @param instant_types The new page instant types.
	 */
	public void setInstant_types(ArrayList<InstantTypeEnum> instant_types) {
		this.instant_types = instant_types;
	}

	/**
	 * A getter to access the page type.
	 *
	 * @return The page type.
	 */
	public ArrayList<RtDataTypeEnum> getTypes() {
		return types;
	}

	/**
	 * A setter to modify the page type.
	 *
	 * @param types The new page type.
	 */
	public void setTypes(ArrayList<RtDataTypeEnum> types) {
		this.types = types;
	}
}
