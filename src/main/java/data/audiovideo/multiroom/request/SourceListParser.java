/*
 * Turns one return element of a source-list reply into a MusicSourceDescriptor. It reads the id,
 * name, imageUrl, type and browsable children and ignores any other tag.
 */
package data.audiovideo.multiroom.request;

import java.io.IOException;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MusicSourceDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class SourceListParser extends MultipleReturnParser<IBrowsable>
{
	@Override
	public MusicSourceDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		MusicSourceDescriptor musicSourceDescriptor = new MusicSourceDescriptor();
		
		parser.next(); // skip <return>
		// The loop ends on the closing return tag, matched case-insensitively, while child tag
		// names below are matched case-sensitively. After each start tag the parser steps one
		// event so that getText reads the element's text. An empty element yields its end tag
		// instead, whose getText is null.
		while(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return")))
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{			
				String name = parser.getName();
				parser.next();
				
				if(name.equals("id"))
					musicSourceDescriptor.setId(parser.getText());
				else if(name.equals("name"))
					musicSourceDescriptor.setName(parser.getText());
				else if(name.equals("imageUrl"))
					musicSourceDescriptor.setImageUrl(parser.getText());
				else if(name.equals("type"))
					musicSourceDescriptor.setType_cdata(parser.getText());
				else if(name.equals("browsable"))
					musicSourceDescriptor.setBrowsable(Boolean.parseBoolean(parser.getText()));
			}
			
			parser.next();
		}
		
		return musicSourceDescriptor;
	}
}
