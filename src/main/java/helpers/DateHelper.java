/*
 * Converts between Date values and text in the pattern yyyy-MM-dd HH:mm:ss, and between upper-case
 * English month names and their numbers 1 to 12; all methods are static and keep no state.
 */
package helpers;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    /**
     * Uses the ParsePosition overload, which returns null instead of throwing on unreadable text
     * and stops after a valid prefix, so characters after the seconds are ignored; any
     * RuntimeException is printed and null returned.
     */
    public static Date stringToDate(String strDate) {
        Date date = null;
        try {
            // A new formatter per call lets threads use this at the same time, since
            // SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            date = format.parse(strDate, pos);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Any RuntimeException from formatting is printed and null is returned instead.
     */
    public static String dateToString(Date date) {
        String strDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            strDate = format.format(date);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Matching is exact and case-sensitive: "MARCH" gives "3", "March" or other unknown text comes
     * back unchanged, and null gives "1".
     */
    public static String getMonthNumberInYearFromVerboseName(String month) {
        if (month != null) {
            if (month.equals("JANUARY")) month = "1";
            else if (month.equals("FEBRUARY")) month = "2";
            else if (month.equals("MARCH")) month = "3";
            else if (month.equals("APRIL")) month = "4";
            else if (month.equals("MAY")) month = "5";
            else if (month.equals("JUNE")) month = "6";
            else if (month.equals("JULY")) month = "7";
            else if (month.equals("AUGUST")) month = "8";
            else if (month.equals("SEPTEMBER")) month = "9";
            else if (month.equals("OCTOBER")) month = "10";
            else if (month.equals("NOVEMBER")) month = "11";
            else if (month.equals("DECEMBER")) month = "12";
        } else
            month = "1";
        return month;
    }

    /**
     * Give the verbose name of a month from its number in year
     *
     * @param month Month's number in year (1 to 12)
     * @return Name of month, or null if the number is out of range
     */
    public static String getMonthVerboseNameFromNumberInYear(int month) {
        // Inverse of getMonthNumberInYearFromVerboseName for valid input: 3 gives "MARCH", which
        // that method maps back to "3".
        switch (month) {
            case 1:
                return "JANUARY";
            case 2:
                return "FEBRUARY";
            case 3:
                return "MARCH";
            case 4:
                return "APRIL";
            case 5:
                return "MAY";
            case 6:
                return "JUNE";
            case 7:
                return "JULY";
            case 8:
                return "AUGUST";
            case 9:
                return "SEPTEMBER";
            case 10:
                return "OCTOBER";
            case 11:
                return "NOVEMBER";
            case 12:
                return "DECEMBER";
        }
        return null;
    }
}
