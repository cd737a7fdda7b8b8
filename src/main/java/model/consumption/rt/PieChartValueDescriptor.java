package model.consumption.rt;

/***********************************************************************************************************************
 * This class gives the description of the value in a pie chart.
 *
 **********************************************************************************************************************/
public class PieChartValueDescriptor {
	/**
	 * The date related to this pie chart.
	 */
	private LdDateDescriptor date;

	/**
	 * The heating value of this set of data.
	 */
	private double heating;

	/**
	 * The cooling value of this set of data.
	 */
	private double cooling;

	/**
	 * The boiler value of this set of data.
	 */
	private double domestic_hot_water;

	/**
	 * The plug value of this set of data.
	 */
	private double plug;

	/**
	 * The undetermined value of this set of data.
	 */
	private double undetermined;

	/**
	 * The hot value of this set of data.
	 */
	private double hot;

	/**
	 * The cold value of this set of data.
	 */
	private double cold;

	/**
	 * A getter to access the pie chart cold value.
	 *
	 * @return The pie chart cold.
	 */
	public double getCold() {
		// The shares are primitive doubles, so a share that was never set reads 0.0 and cannot be
		// told apart from a measured zero.
		return cold;
	}

	/**
	 * A setter to modify the pie chart cold value.
	 *
	 * @param cold
	 *            The new cold value to set.
	 */
	public void setCold(double cold) {
		this.cold = cold;
	}

	/**
	 * A getter to access the pie chart cooling value.
	 *
	 * @return The pie chart cooling.
	 */
	public double getCooling() {
		return cooling;
	}

	/**
	 * A setter to modify the pie chart cooling value.
	 *
	 * @param cooling
	 *            The new cooling value to set.
	 */
	public void setCooling(double cooling) {
		this.cooling = cooling;
	}

	/**
	 * A getter to access the date.
	 *
	 * @return The date of the pie chart.
	 */
	public LdDateDescriptor getDate() {
		// The date is the only field that can be null; it stays null until setDate is called.
		return date;
	}

	/**
	 * A setter to modify the date of the pie chart.
	 *
	 * @param date
	 *            The new date of the pie chart.
	 */
	public void setDate(LdDateDescriptor date) {
		this.date = date;
	}

	/**
	 * A getter to access the pie chart domestic_hot_water value.
	 *
	 * @return The pie chart domestic_hot_water.
	 */
	public double getDomestic_hot_water() {
		// The field names follow the CategoryValueTypeEnum text values ("heating", "cooling",
		// "domestic_hot_water", "plug", "undetermined", "hot", "cold"); that enum's TOTAL, INDOOR
		// and OUTDOOR have no field here.
		return domestic_hot_water;
	}

	/**
	 * A setter to modify the pie chart domestic_hot_water value.
	 *
	 * @param domestic_hot_water
	 *            The new domestic_hot_water value to set.
	 */
	public void setDomestic_hot_water(double domestic_hot_water) {
		this.domestic_hot_water = domestic_hot_water;
	}

	/**
	 * A getter to access the pie chart heating value.
	 *
	 * @return The pie chart heating.
	 */
	public double getHeating() {
		return heating;
	}

	/**
	 * A setter to modify the pie chart heating value.
	 *
	 * @param heating
	 *            The new heating value to set.
	 */
	public void setHeating(double heating) {
		this.heating = heating;
	}

	/**
	 * A getter to access the pie chart hot value.
	 *
	 * @return The pie chart hot.
	 */
	public double getHot() {
		return hot;
	}

	/**
	 * A setter to modify the pie chart hot value.
	 *
	 * @param hot
	 *            The new hot value to set.
	 */
	public void setHot(double hot) {
		this.hot = hot;
	}

	/**
	 * A getter to access the pie chart plug value.
	 *
	 * @return The pie chart plug.
	 */
	public double getPlug() {
		return plug;
	}

	/**
	 * A setter to modify the pie chart plug value.
	 *
	 * @param plug
	 *            The new plug value to set.
	 */
	public void setPlug(double plug) {
		this.plug = plug;
	}

	/**
	 * A getter to access the pie chart undetermined value.
	 *
	 * @return The pie chart undetermined.
	 */
	public double getUndetermined() {
		return undetermined;
	}

	/**
	 * A setter to modify the pie chart undetermined value.
	 *
	 * @param undetermined
	 *            The new undetermined value to set.
	 */
	public void setUndetermined(double undetermined) {
		this.undetermined = undetermined;
	}
}
