/*
 * Reads a widget type's height and width from XML. readElement moves to the first start tag, and
 * read then scans every later start tag up to the end of the document, parsing the event right
 * after height or width as an integer.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import com.belritix.designstudiolib.model.WidgetType.WidgetTypeParameters;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class WidgetTypeParametersParser extends SingleReturnParser<WidgetTypeParameters> {

	@Override
	public WidgetTypeParameters readElement( XmlPullParser xpp ) throws XmlPullParserException, IOException  {
		while (xpp.next() != XmlPullParser.END_DOCUMENT) {
			if (xpp.getEventType() == XmlPullParser.START_TAG)
			{
				return read(xpp);
			}
		}
		return null;
	}

	@Override
	public WidgetTypeParameters read( XmlPullParser xpp ) throws XmlPullParserException, IOException {

		WidgetTypeParameters parameters = new WidgetTypeParameters();

		// read advances before looking, so the root start tag is skipped; tags other than height
		// and width are ignored.
		while (xpp.next() != XmlPullParser.END_DOCUMENT) {
			if( xpp.getEventType() == XmlPullParser.START_TAG ) {
				String name = xpp.getName();
				xpp.next();
				if (name.equals("height")) {
					parameters.height = Integer.parseInt(xpp.getText());
				} else if (name.equals("width")) {
					parameters.width = Integer.parseInt(xpp.getText());
				}
			}
		}

		return parameters;
	}
}
