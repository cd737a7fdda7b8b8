/*
 * Reads one return element of a group reply into a SonosGroup. It takes coordinator_key,
 * device_key and sonos_label, matched case-sensitively, and ignores other tags. The loop advances
 * in its condition and stops at the closing return tag, matched case-insensitively.
 */
package data.audiovideo.sonos.request;

import java.io.IOException;

import model.audiovideo.sonos.SonosGroup;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetSonosGroupParser extends MultipleReturnParser<SonosGroup>
{
	@Override
	public SonosGroup readElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		SonosGroup sonosGroup = new SonosGroup();
		
		while(!(parser.next() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return")))
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{			
				String name = parser.getName();
				// Steps onto the text event so that getText returns the value. An empty element
				// sets the field to null, and GetAllSonosGroupsTask then drops entries with a null
				// key.
				parser.next();
				
				if(name.equals("coordinator_key"))
					sonosGroup.setCoordinatorKey(parser.getText());
				else if(name.equals("device_key"))
					sonosGroup.setDeviceKey(parser.getText());
				else if(name.equals("sonos_label"))
					sonosGroup.setSonosLabel(parser.getText());
			}
		}

		return sonosGroup;
	}
}
