/*
 * Produces axis label arrays for day, week, month, year and multi-year chart periods, plus a
 * Format that maps a numeric chart position to one of those labels. One shared instance is created
 * lazily on first request. getLabelFormat stores the array it receives in that instance, so every
 * Format it has returned reads whichever array was passed last.
 */
package com.telletor.itydom.tabs.home.consumption.charts;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This is a manager for all the needs on graphical informations in the chart area on the consumption home fragment.
 *
 */
public class ConsumptionLabelManager{

	// Singleton
	private static ConsumptionLabelManager INSTANCE = null;
	
	private String[] labelValue;
	
	/**
	 * 25 slots: the hours 0 to 23 plus a closing midnight.
	 */
	private static int DAY_HOURS = 24 + 1;
	
	/**
	 * Default constructor
	 */
	private ConsumptionLabelManager()
	{
		
	}
	
	/**
	 * Get the single instance of ConsumptionLabelManager.
	 *
	 * @return ConsumptionLabelManager singleton
	 */
	public static ConsumptionLabelManager getInstance() {
	    if (INSTANCE == null) {
	        INSTANCE = new ConsumptionLabelManager();
	    }
	    
	    return INSTANCE;
	}
	
	public String[] getDayLabel()
	{
		String[] labels = new String[DAY_HOURS];
		
		// The loop fills 0:00 through 24:00, and the line after it overwrites the last slot so the
		// day ends at 0:00 again.
		for (int i=1; i<DAY_HOURS +1; i++)
		{
			int index = i - 1;
			labels[index] = Integer.toString(index) + ":00";
		}

		labels[DAY_HOURS-1] = "0:00";
		
		return labels;
	}
	
	public String[] getWeekLabel(boolean abbreviated)
	{
		String[] labels = new String[7];		
		String[] daysArray = null;
		if (abbreviated){
			daysArray = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		}else{
			daysArray = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
		}
		
		// DateFormatSymbols weekday arrays follow the Calendar constants, with index 0 empty, 1
		// for Sunday and 2 to 7 for Monday to Saturday. So indices 2 to 7 fill slots 0 to 5, and
		// Sunday is moved to slot 6.
		for (int i=2; i< daysArray.length; i++)//From Monday to Sunday
		{
			labels[i - 2] = daysArray[i];
		}
		
		labels[6] = daysArray[1];
		
		return labels;
	}
	
	public String[] getMonthLabel()
	{
		Calendar c = new GregorianCalendar(); 
        c.setTime(new Date()); 
        // Uses the day count of the current month, so a 29-day February yields the labels 1 to 29.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] labels = new String[days];
        
        for (int i=1; i<days+1; i++)
        {
        	labels[i - 1] = Integer.toString(i);
        }
        
		return labels;
	}
	
	public String[] getYearLabel()
	{
        String[] labels = new String[12];
        
        for (int i=0; i<labels.length; i++)
        {
        	labels[i] = Integer.toString(i+1);
        }
        
		return labels;
	}
	
	public String[] getTotalLabel(int nbPast)
	{
		String[] labels = new String[nbPast];
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		int year = cal.get(Calendar.YEAR);
		
		for (int i=0; i<labels.length; i++)
        {
        	// The labels end with the current year: with nbPast 3 in year Y they are Y-2, Y-1 and
        	// Y. An nbPast of 0 gives an empty array.
        	labels[i] = Integer.toString(year - labels.length + i + 1);
        }
        
		return labels;
	}
	
	public Format getLabelFormat(String[] newLabelValue)
	{
		labelValue = newLabelValue;
		
		return new Format() {
	        private static final long serialVersionUID = 1L;

	        @Override
	        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
	            // The position is rounded and clamped to 0..length-1, so 3.6 becomes index 4 and
	            // -1 becomes 0. With an empty array the clamp yields -1, but the check below
	            // returns an empty string before any indexing.
	            int value = Math.min(labelValue.length-1, Math.max(0, Math.round(((Number) object).floatValue())));
	            return new StringBuffer(labelValue.length == 0? "" : labelValue[value]);
	        }

	        @Override
	        public Object parseObject(String string, ParsePosition position) {
	            // Parsing is not supported; this always returns null.
	            return null;
	        }
	    };
	}
}
