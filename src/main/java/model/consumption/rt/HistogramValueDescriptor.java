package model.consumption.rt;

import java.util.ArrayList;

/***********************************************************************************************************************
 * This class gives the description of the value in a chart.
 *
 **********************************************************************************************************************/
public class HistogramValueDescriptor {
	/**
	 * The date related to this value.
	 */
	private LdDateDescriptor date;

	/**
	 * The value of the different label of this category.
	 */
	private ArrayList<Double> values;

	/**
	 * A getter to access the date.
	 *
	 * @return The date of the data set.
	 */
	public LdDateDescriptor getDate() {
		return date;
	}

	/**
	 * A setter to modify the date of the data set.
	 *
	 * @param date The new date of the data set.
	 */
	public void setDate(LdDateDescriptor date) {
		this.date = date;
	}

	/**
	 * A getter to access the values.
	 *
	 * @return The values of the data set.
	 */
	public synchronized ArrayList<Double> getValues() {
		// Returns the stored list itself; the lock only covers reading the reference, not what the
		// caller then does with the list.
		return values;
	}

	/**
	 * A setter to modify the values of the data set.
 	 *
	 * @param values The new values of the data set.
	 */
	public synchronized void setValues(ArrayList<Double> values) {
		this.values = values;
	}

	/**
	 * A method to add a value to the data set.
	 *
	 * @param value The value to add.
	 */
	public synchronized void addValue(Double value) {
		// The list is created on the first add, so getValues returns null until addValue or
		// setValues is called.
		if (values == null) {
			values = new ArrayList<Double>();
		}
		values.add(value);
	}
}
