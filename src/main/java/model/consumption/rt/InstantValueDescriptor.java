/*
 * Mutable holder of a consumption device's current reading, the range that reading may take and
 * the bounds of the gauge that shows it, each a double defaulting to 0.
 */
package model.consumption.rt;

/**
 * The instantaneous value of a consumption device, with its bounds and the scale of its gauge.
 */
public class InstantValueDescriptor {
	private double value;
	private double minValue;
	private double maxValue;
	/**
	 * The scale bounds are kept apart from minValue and maxValue, and no setter checks that the
	 * value lies inside either range.
	 */
	private double minScale;
	private double maxScale;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}
}
