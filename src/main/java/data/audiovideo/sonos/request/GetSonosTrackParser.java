/*
 * Reads one return element of a track reply into a SonosTrack. Each known child tag, matched
 * case-sensitively, maps to a setter, and other tags are skipped. The loop advances in its
 * condition and ends at the closing return tag. Text is read from the event after each start tag,
 * so an empty element passes null to the setter.
 */
package data.audiovideo.sonos.request;

import java.io.IOException;

import model.audiovideo.sonos.SonosTrack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetSonosTrackParser extends MultipleReturnParser<SonosTrack>
{
	@Override
	public SonosTrack readElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		SonosTrack track = new SonosTrack();

		while(!(parser.next() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return")))
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				parser.next();

				if(name.equals("album"))
					track.setAlbum(parser.getText());
				else if(name.equals("artist"))
					track.setArtist(parser.getText());
				else if(name.equals("container"))
					track.setContainer(Boolean.parseBoolean(parser.getText()));
				else if(name.equals("cover"))
					track.setCover(parser.getText());
				else if(name.equals("description"))
					track.setDescription(parser.getText());
				else if(name.equals("device_key"))
					track.setDeviceKey(parser.getText());
				else if(name.equals("id"))
					track.setId(parser.getText());
				else if(name.equals("metadata"))
					track.setMetadata(parser.getText());
				else if(name.equals("number"))
					track.setNumber(Integer.parseInt(parser.getText()));
				else if(name.equals("rincon_uri"))
					track.setRinconUri(parser.getText());
				else if(name.equals("title"))
					track.setTitle(parser.getText());
				else if(name.equals("track_type"))
					track.setTrackType(Integer.parseInt(parser.getText()));
				else if(name.equals("type_str"))
					track.setTypeStr(parser.getText());
			}
		}

		return track;
	}
}
