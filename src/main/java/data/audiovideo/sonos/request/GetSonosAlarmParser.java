/*
 * Reads one return element of an alarm reply into a SonosAlarm, matching child tags
 * case-insensitively against the constants below. Days, id and volume are parsed with
 * Integer.parseInt. A malformed number prints its stack trace and is skipped, so that field keeps
 * whatever the constructor gave it. Booleans are true only for the text "true", and unknown tags
 * are ignored. Each days element adds one entry, so an alarm set for three days arrives as three
 * repeated days tags.
 */
package data.audiovideo.sonos.request;

import java.io.IOException;

import model.audiovideo.sonos.SonosAlarm;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetSonosAlarmParser extends MultipleReturnParser<SonosAlarm>
{
	/**
	 * These are the tag names of the reply elements. Matching uses equalsIgnoreCase, so "Volume"
	 * also matches ALARM_VOLUME.
	 */
	private static final String ALARM_DAYS = "days";
	private static final String ALARM_DEVICE_KEY = "device_key";
	private static final String ALARM_DURATION = "duration";
	private static final String ALARM_ENABLED = "enabled";
	private static final String ALARM_ID = "id";
	private static final String ALARM_INCLUDE = "include_linked_zones";
	private static final String ALARM_METADATA = "programMetaData";
	private static final String ALARM_NAME = "music_name";
	private static final String ALARM_PATH = "path";
	private static final String ALARM_RANDOM = "random";
	private static final String ALARM_START_TIME = "start_time";
	private static final String ALARM_URI = "programURI";
	private static final String ALARM_UUID = "roomUUID";
	private static final String ALARM_VOLUME = "volume";

	@Override
	public SonosAlarm readElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// The cast fixes which constructor receives the null.
		SonosAlarm sonosAlarm = new SonosAlarm((String)null);

		// parser.next() runs inside the condition, so each iteration advances exactly once there,
		// starting from the event after the current position. The loop stops at the closing return
		// tag.
		while(!(parser.next() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return")))
		{
			if(parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String name = parser.getName();

			// Steps onto the child's text. For an empty element this is the end tag, and getText
			// returns null. parseInt rejects null with NumberFormatException, and the string
			// setters receive null as is.
			parser.next();

			if(name.equalsIgnoreCase(ALARM_DAYS))
			{
				try
				{
					// Example: <days>3</days> adds 3; <days>x</days> prints a stack trace and adds
					// no day.
					int i = Integer.parseInt(parser.getText());
					sonosAlarm.addDay(i);
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			else if(name.equalsIgnoreCase(ALARM_DEVICE_KEY))
			{
				sonosAlarm.setDeviceKey(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_DURATION))
			{
				sonosAlarm.setDuration(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_ENABLED))
			{
				sonosAlarm.setEnabled(Boolean.parseBoolean(parser.getText()));
			}
			else if(name.equalsIgnoreCase(ALARM_ID))
			{
				try
				{
					int i = Integer.parseInt(parser.getText());
					sonosAlarm.setId(i);
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			else if(name.equalsIgnoreCase(ALARM_INCLUDE))
			{
				sonosAlarm.setIncludeLinkedZones(Boolean.parseBoolean(parser.getText()));
			}
			else if(name.equalsIgnoreCase(ALARM_NAME))
			{
				sonosAlarm.setMusicName(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_PATH))
			{
				sonosAlarm.setPath(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_METADATA))
			{
				sonosAlarm.setProgramMetaData(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_URI))
			{
				sonosAlarm.setProgramURI(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_RANDOM))
			{
				sonosAlarm.setRandom(Boolean.parseBoolean(parser.getText()));
			}
			else if(name.equalsIgnoreCase(ALARM_UUID))
			{
				sonosAlarm.setRoomUUID(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_START_TIME))
			{
				sonosAlarm.setStartTime(parser.getText());
			}
			else if(name.equalsIgnoreCase(ALARM_VOLUME))
			{
				try
				{
					int i = Integer.parseInt(parser.getText());
					sonosAlarm.setVolume(i);
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
		}

		return sonosAlarm;
	}

}
