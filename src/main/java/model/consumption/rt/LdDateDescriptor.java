package model.consumption.rt;

import model.core.MonthEnum;

/**
 * A day of the consumption charts (the date, dayInMonth/month/year, that the box reads and sends).
 */
public class LdDateDescriptor {
	private int dayInMonth;
	private MonthEnum month;
	private int year;

	public int getDayInMonth() {
		return dayInMonth;
	}

	public void setDayInMonth(int dayInMonth) {
		this.dayInMonth = dayInMonth;
	}

	public MonthEnum getMonth() {
		return month;
	}

	public void setMonth(MonthEnum month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Display form, day first: "5/03/2015" (the month zero-padded as in ZonedDateDescriptor).
	 */
	@Override
	public String toString() {
		// A null month prints "-". dayInMonth and year are not padded, so 5 March 2015 gives
		// "5/03/2015".
		return dayInMonth + "/" + (month != null ? month.toNumberString() : "-") + "/" + year;
	}
}
