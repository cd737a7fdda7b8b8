/*
 * Reads widget output parameters from XML: readElement finds the first start tag, then read scans
 * the rest of the document for Arg elements and copies their isDynamic, name and duration
 * attributes into one WidgetOutputParameters.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import com.belritix.designstudiolib.model.WidgetOutput;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class WidgetOutputParametersParser extends
		SingleReturnParser<WidgetOutput.WidgetOutputParameters> {

	public WidgetOutputParametersParser() {
	}

	@Override
	public WidgetOutput.WidgetOutputParameters readElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int tokenType = XmlPullParser.END_TAG;
		while ((tokenType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (tokenType) {
			case XmlPullParser.START_TAG:
				return read(parser);
			}
		}
		return null;
	}

	@Override
	public WidgetOutput.WidgetOutputParameters read(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		WidgetOutput.WidgetOutputParameters output = new WidgetOutput.WidgetOutputParameters();
		// next() is called before the event is inspected, so the start tag readElement stopped on
		// is not itself checked; the scan runs to END_DOCUMENT.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();

				// Every Arg writes into the same object, so with several Arg elements each
				// attribute keeps its value from the last Arg that carries it.
				if (name.equals("Arg")) {

					int attributesCount = parser.getAttributeCount();
					for (int i = 0; i < attributesCount; ++i) {
						if (parser.getAttributeName(i).equals("isDynamic")) {
							// parseBoolean yields true only for "true" in any letter case, and
							// false for any other text.
							output.isDynamic = Boolean.parseBoolean(parser
									.getAttributeValue(i));
						} else if (parser.getAttributeName(i).equals("name")) {
							output.name = parser.getAttributeValue(i);
						} else if (parser.getAttributeName(i).equals("duration")) {
							// A non-integer duration such as "5s" makes parseInt throw an
							// unchecked NumberFormatException out of read.
							output.duration = Integer.parseInt(parser
									.getAttributeValue(i));
						}
					}
				}
			}
		}
		return output;
	}
}
