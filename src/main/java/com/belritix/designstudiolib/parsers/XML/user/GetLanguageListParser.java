/*
 * Builds one Language per return element by walking its child start tags up to the closing return
 * tag. It copies the label, the language id and the default keyboard id into it, and tags it does
 * not know are skipped.
 */
package com.belritix.designstudiolib.parsers.XML.user;

import com.belritix.designstudiolib.model.Language;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

/**
 * Parse the languages list in XML.
 */
public class GetLanguageListParser extends MultipleReturnParser<Language>
{
	@Override
	public Language readElement(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		Language language = new Language();
		String formatTxt = new String();

		// next() runs before each test, so the event current on entry is consumed first and the
		// loop stops at the END_TAG named return, compared ignoring case.
		while (xmlParser.next() != XmlPullParser.END_TAG || !xmlParser.getName().equalsIgnoreCase("return"))
		{
			// Check if we are in an opening tag.
			if (xmlParser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}

			final String tag = xmlParser.getName();
			// Steps onto the element content; getText below reads that text.
			xmlParser.next();

			if (tag.equals("deft_format_date_clsid"))
			{
				formatTxt += xmlParser.getText();
			}
			else if (tag.equals("deft_format_time_clsid"))
			{
				formatTxt += " " + xmlParser.getText();
			}
			else if (tag.equals("deft_keyboard_clsid"))
			{
				// Tag names are matched case-sensitively here, unlike the closing return tag.
				language.setDefaultKeyboardCLSID(xmlParser.getText());
			}
			else if (tag.equals("label"))
			{
				language.setLabel(xmlParser.getText());
			}
			else if (tag.equals("lang_clsid"))
			{
				language.setLanguageCLSID(xmlParser.getText());
			}
		}

		return language;
	}
}
