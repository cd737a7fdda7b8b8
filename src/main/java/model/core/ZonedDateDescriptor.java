package model.core;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;

/***********************************************************************************************************************
 * This class describes all data required to create a date related to a GMT offset.
 *
 **********************************************************************************************************************/
public class ZonedDateDescriptor implements Comparable<ZonedDateDescriptor> {
	/**
	 * The day in the month.
	 */
	private int dayInMonth;

	/**
	 * The number of minute offset from the GMT time.
	 */
	private int GMTOffsetInMinute;

	/**
	 * The hour in the day.
	 */
	private int hour;

	/**
	 * The number of milli second.
	 */
	private int milliSecond;

	/**
	 * The minute in the hour.
	 */
	private int minute;

	/**
	 * The month of the date.
	 */
	private MonthEnum month;

	/**
	 * The second in the minute.
	 */
	private int second;

	/**
	 * The year of the date.
	 */
	private int year;

	// Constructor	****************************************************************************************************
	/**
	 * Default constructor.
	 */
	public ZonedDateDescriptor() {

	}

	/**
	 * Creates the date from a calendar.
	 *
	 * @param cl The calendar that we want to create a gmt date.
	 */
	public ZonedDateDescriptor(Calendar cl) {
		// A null calendar leaves all numbers at 0 and month null; toString, toUSString and
		// getCalendar read month and need it set.
		if (cl == null) {
			return;
		}
		dayInMonth = cl.get(Calendar.DAY_OF_MONTH);
		// Both offsets are in milliseconds and DST_OFFSET is included, so the stored offset is the
		// one in force at that moment: 3600000 + 3600000 ms divided by 60000 gives 120 minutes.
		GMTOffsetInMinute = (cl.get(Calendar.ZONE_OFFSET) + cl.get(Calendar.DST_OFFSET)) / 60000;
		hour = cl.get(Calendar.HOUR_OF_DAY);
		milliSecond = cl.get(Calendar.MILLISECOND);
		minute = cl.get(Calendar.MINUTE);
		// Calendar.MONTH is 0-based, which is the index getMonth expects.
		month = MonthEnum.getMonth(cl.get(Calendar.MONTH));
		second = cl.get(Calendar.SECOND);
		year = cl.get(Calendar.YEAR);
	}

	/**
	 * Gives the calendar linked to this date.
	 *
	 * @return A calendar representing this date.
	 */
	public Calendar getCalendar() {
		// The calendar starts at the current time, so its millisecond field keeps the current
		// time's value rather than milliSecond.
		Calendar cl = new GregorianCalendar(Locale.US);
		// Converts the 1-based month back to Calendar's 0-based month. The calendar is lenient by
		// default, so out-of-range fields roll over: hour 24 becomes hour 0 of the next day.
		cl.set(year, month.getNumber() - 1, dayInMonth, hour, minute, second); // The milli second is not set.

		// Applies the GMT offset as the time zone.
		SimpleTimeZone tz = new SimpleTimeZone(GMTOffsetInMinute * 60000, "GMT");
		cl.setTimeZone(tz);

		return cl;
	}

	/**
	 * Creates a date from a string.
	 *
	 * @param date A string indicating the date to load in the format "YYYY/MM/DD HH:MM:SS ZZZZ" or "YYYY-MM-DD HH:MM:SS ZZZZ", the GMT offset being in minutes.
	 */
	public ZonedDateDescriptor(String date) {
		if (date == null) {
			return;
		}

		// Parts may come in any order, since each parser returns early on a part without its
		// shape. A later part of the same kind overwrites an earlier one.
		String[] split = date.split(" "); // Each part is tried as a date, a time and a GMT offset.

		for (int i=0; i<split.length; i++) {
			parseDate(split[i]);
			parseTime(split[i]);
			parseGMT(split[i]);
		}
	}

	/**
	 * Extracts the year, month and day from a date part.
	 *
	 * Extraction is made only if length == 10.
	 *
	 * @param date The date to extract data from.
	 */
	private void parseDate(String date) {
		// Requires the zero-padded form: "YYYY-M-D" is 8 characters long and is ignored.
		if ((date == null) || (date.length() != 10)) { // Skip empty date and when length is not exactly 10.
			return;
		}

		String delimiter = null;
		// The first delimiter must sit at position 4, right after a four-digit year. A part mixing
		// "-" and "/" splits into fewer than three pieces and is ignored.
		if (date.indexOf("-") == 4) {
			delimiter = "-";
		} else if (date.indexOf("/") == 4) {
			delimiter = "/";
		}
		if (delimiter == null) { // No known date delimiter.
			return;
		}
		String[] splitDate = date.split(delimiter);
		if (splitDate.length == 3) {
			try {
				// Fields are assigned in turn, so a bad month or day leaves the year already
				// changed. Month "03" gives index 2, MARCH; "13" or "00" falls back to JANUARY,
				// and the day is not checked against the month.
				year = Integer.parseInt(splitDate[0]);
				month = MonthEnum.getMonth((Integer.parseInt(splitDate[1]) - 1));
				dayInMonth = Integer.parseInt(splitDate[2]);
			} catch (NumberFormatException ex) {
				// Skip assignation.
			}
		}
	}

	/**
	 * Extracts the hour, minute and second from a time part.
	 *
	 * Extraction is made only if ":" exists.
	 *
	 * @param date The date to extract data from.
	 */
	private void parseTime(String date) {
		if ((date == null) || (date.indexOf(":") == -1)) { // Skip empty date and when there is no ":".
			return;
		}

		// A seconds part with a fraction, such as "45.123", fails to parse after hour and minute
		// are already set; milliSecond is never read from a string.
		String[] splitTime = date.split(":");
		if (splitTime.length == 3) {
			try {
				hour = Integer.parseInt(splitTime[0]);
				minute = Integer.parseInt(splitTime[1]);
				second = Integer.parseInt(splitTime[2]);
			} catch (NumberFormatException ex) {
				// Skip assignation.
			}
		}
	}

	/**
	 * Gets the GMT offset for a date.
	 *
	 * Extraction is made only if there is a + or - sign and the length is at most 4.
	 *
	 * @param date The date to extract data from.
	 */
	private void parseGMT(String date) {
		// The length limit keeps a date part such as "YYYY-MM-DD", which contains "-", from being
		// read as an offset. It also caps a signed offset at three digits, so "+1000" is ignored;
		// an unsigned "60" is ignored too.
		if ((date == null) || (date.length() > 4) || ((date.indexOf("+") == -1) && (date.indexOf("-") == -1))) { // Skip empty date, sign-less parts and when length is more than 4.
			return;
		}

		try {
			// Only the plus sign is removed; a minus sign is kept, so "-60" gives -60 and "+120"
			// gives 120.
			GMTOffsetInMinute = Integer.parseInt(date.replace("+", ""));
		} catch (NumberFormatException ex) {
			// Skip assignation.
		}
	}

	// Override	********************************************************************************************************
	@Override
    public String toString() {
       // Display form: the day comes first and only the month is zero-padded, so the string
       // constructor does not read it back. A positive or zero offset gets a "+" sign, a negative
       // one already carries "-".
       return dayInMonth + "/" + month.toNumberString() + "/" + year + " " + hour + ":" + minute + ":" + second + "." + milliSecond + " " + ((GMTOffsetInMinute < 0)? GMTOffsetInMinute : "+" + GMTOffsetInMinute);
    }

	/**
	 * Creates a string describing this object in the US format.
	 *
	 * @return This descriptor as a US formatted string.
	 */
	public String toUSString() {
		// The month is written by name, such as "MARCH", not by number.
		return year + "-" + month.toString() + "-" + dayInMonth + " " + hour + ":" + minute + ":" + second + "." + milliSecond + " " + ((GMTOffsetInMinute < 0)? GMTOffsetInMinute : "+" + GMTOffsetInMinute);
	}

	/**
	 * Every field is compared, including milliseconds and the offset, so the same instant written
	 * with two different offsets is not equal.
	 */
	@Override
    public boolean equals(Object obj) {
       if (this == obj) {
          return true;
       }
       if (obj == null) {
          return false;
       }
       if (getClass() != obj.getClass()) {
          return false;
       }
       ZonedDateDescriptor other = (ZonedDateDescriptor) obj;
       if (dayInMonth != other.dayInMonth) {
          return false;
       }
       if (GMTOffsetInMinute != other.GMTOffsetInMinute) {
          return false;
       }
       if (hour != other.hour) {
          return false;
       }
       if (milliSecond != other.milliSecond) {
          return false;
       }
       if (minute != other.minute) {
          return false;
       }
       if (second != other.second) {
          return false;
       }
       if (year != other.year) {
          return false;
       }
       if (month == null) {
          if (other.month != null) {
             return false;
          }
       } else if (!month.equals(other.month)) {
          return false;
       }
       return true;
    }

	@Override
    public int hashCode() {
       int result = 31 + dayInMonth;
       result = 31 * result + GMTOffsetInMinute;
       result = 31 * result + hour;
       result = 31 * result + milliSecond;
       result = 31 * result + minute;
       result = 31 * result + second;
       result = 31 * result + year;
       result = 31 * result + ((month == null) ? 0 : month.hashCode());
       return result;
    }

	// Getter & Setter	************************************************************************************************
	/**
	 * A getter to access the day in the month.
	 *
	 * @return The day in the month.
	 */
	public int getDayInMonth() {
		return dayInMonth;
	}

	/**
	 * A setter to modify the day in the month.
	 *
	 * @param dayInMonth The new day in the month.
	 */
	public void setDayInMonth(int dayInMonth) {
		this.dayInMonth = dayInMonth;
	}

	/**
	 * A getter to access the offset between GMT and local date.
	 *
	 * @return The offset between GMT and local date.
	 */
	public int getGMTOffsetInMinute() {
		return GMTOffsetInMinute;
	}

	/**
	 * A setter to modify the offset between GMT and local date.
	 *
	 * @param gMTOffsetInMinute The new offset between GMT and local date.
	 */
	public void setGMTOffsetInMinute(int gMTOffsetInMinute) {
		GMTOffsetInMinute = gMTOffsetInMinute;
	}

	/**
	 * A getter to access the hour ([0-23]).
	 *
	 * @return The hour of the date.
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * A setter to modify the hour.
	 *
	 * @param hour The new hour.
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}

	/**
	 * A getter to access the milli second.
	 *
	 * @return The milli second of the date.
	 */
	public int getMilliSecond() {
		return milliSecond;
	}

	/**
	 * A setter to modify the milli second.
	 *
	 * @param milliSecond The new milli second.
	 */
	public void setMilliSecond(int milliSecond) {
		this.milliSecond = milliSecond;
	}

	/**
	 * A getter to access the minute ([0-59]).
	 *
	 * @return The minute of the date.
	 */
	public int getMinute() {
		return minute;
	}

	/**
	 * A setter to modify the minute.
	 *
	 * @param minute The new minute.
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * A getter to access the month.
	 *
	 * @return The month of the date.
	 */
	public MonthEnum getMonth() {
		return month;
	}

	/**
	 * A setter to modify the month.
	 *
	 * @param month The new month.
	 */
	public void setMonth(MonthEnum month) {
		this.month = month;
	}

	/**
	 * A getter to access the second ([0-59]).
	 *
	 * @return The second of the date.
	 */
	public int getSecond() {
		return second;
	}

	/**
	 * A setter to modify the second.
	 *
	 * @param second The new second.
	 */
	public void setSecond(int second) {
		this.second = second;
	}

	/**
	 * A getter to access the year.
	 *
	 * @return The year of the date.
	 */
	public int getYear() {
		return year;
	}

	/**
	 * A setter to modify the year.
	 *
	 * @param year The new year.
	 */
	public void setYear(int year) {
		this.year = year;
	}

	// Implements	****************************************************************************************************
	@Override
	public int compareTo(ZonedDateDescriptor obj) {
		// A null argument compares as 0 instead of throwing.
		if (obj == null) {
			return 0;
		}
		if (year < obj.year) {
			return -1;
		}
		if (year > obj.year) {
			return 1;
		}
		// Months are compared only when both are set; if either is null the comparison goes on to
		// the day.
		if ((month != null) && (obj.month != null)) {
			if (month.getNumber() < obj.month.getNumber()) {
				return -1;
			}
			if (month.getNumber() > obj.month.getNumber()) {
				return 1;
			}
		}
		if (dayInMonth < obj.dayInMonth) {
			return -1;
		}
		if (dayInMonth > obj.dayInMonth) {
			return 1;
		}
		int minutes = hour * 60 + minute - GMTOffsetInMinute;
		int objMinutes = obj.hour * 60 + obj.minute - obj.GMTOffsetInMinute;
		if (minutes < objMinutes) {
			return -1;
		}
		if (minutes > objMinutes) {
			return 1;
		}
		if (second < obj.second) {
			return -1;
		}
		if (second > obj.second) {
			return 1;
		}
		if (milliSecond < obj.milliSecond) {
			return -1;
		}
		if (milliSecond > obj.milliSecond) {
			return 1;
		}
		return 0;
	}
}
