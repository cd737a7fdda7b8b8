/*
 * Builds a Date from a date-time sent as separate child elements. It reads year, month name, day,
 * hour, minute and second until the closing return tag, joins them into "yyyy-MM-dd HH:mm:ss" text
 * and parses that with SimpleDateFormat. Fields that are absent keep their defaults. The GMT
 * offset and milliseconds are read but dropped. If parsing fails, the error is logged and the
 * current time is returned.
 */
package com.belritix.designstudiolib.parsers.XML.state;

import helpers.DateHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Parse the calendar date and time in XML.
 */
public class GetDateTimeParser extends SingleReturnParser<Date>
{
	private static final Logger		logger				= LoggerFactory.getLogger(GetDateTimeParser.class);

	public GetDateTimeParser()
	{
		super();
	}

	@Override
	public Date read(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		// Default value if not found.
		String					dayInMonth			= "1";
		String					hour				= "0";
		String					minute				= "0";
		String					month				= "";
		String					second				= "0";
		String					year				= "1970";

		String					tag;

		// Loops until the END_TAG named return, compared ignoring case; any event that is not a
		// start tag just advances the parser one step.
		while(xmlParser.getEventType() != XmlPullParser.END_TAG ||	!xmlParser.getName().equalsIgnoreCase("return"))
		{
			// Check if we are in an opening tag.
			if (xmlParser.getEventType() != XmlPullParser.START_TAG)
			{
				xmlParser.next();
				continue;
			}

			tag = xmlParser.getName();
			// Moves onto the element's content so that getText below returns its text rather than
			// the tag.
			xmlParser.next();

			if (tag.equals("dayInMonth"))
			{
				dayInMonth = xmlParser.getText();
			}
			else if (tag.equals("GMTOffsetInMinute"))
			{
				// The text is read and discarded, so the offset plays no part in the result.
				xmlParser.getText();
			}
			else if (tag.equals("hour"))
			{
				hour = xmlParser.getText();
			}
			else if (tag.equals("milliSecond"))
			{
				xmlParser.getText();
			}
			else if (tag.equals("minute"))
			{
				minute = xmlParser.getText();
			}
			else if (tag.equals("month"))
			{
				month = xmlParser.getText();
			}
			else if (tag.equals("second"))
			{
				second = xmlParser.getText();
			}
			else if (tag.equals("year"))
			{
				year = xmlParser.getText();
			}
		}

		// The month arrives as a name and DateHelper turns it into its number before the parts are
		// joined; the other fields are used as received.
		String dateString = year + "-" + DateHelper.getMonthNumberInYearFromVerboseName(month) + "-" + dayInMonth + " "
			+ hour + ":" + minute + ":" + second;

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try
		{
			date = dateFormat.parse(dateString);
		}
		catch (ParseException e)
		{
			logger.error(e.toString(), e);
			// A failed parse does not propagate; the caller gets the time of the call instead.
			date = new Date();
		}

		return date;
	}
}
