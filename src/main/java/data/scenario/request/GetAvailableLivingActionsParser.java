/*
 * Turns one return element of a web-service XML response into a LivingActionDescriptor.
 * readElement walks the pull-parser events up to the closing return tag and sends the text of each
 * known child element to the matching setter. It gathers every target_types value into a list,
 * which it attaches once the loop ends.
 */
package data.scenario.request;

import helpers.EnumHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.action.ActionTargetTypeEnum;
import model.action.LivingActionDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAvailableLivingActionsParser extends MultipleReturnParser<LivingActionDescriptor> {

	@Override
	public LivingActionDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		LivingActionDescriptor livingAction = new LivingActionDescriptor();
		List<ActionTargetTypeEnum> target_types = new ArrayList<ActionTargetTypeEnum>();
		
		//Lecture du document
		String currentTag = null;
		// Loops until the parser sits on an end tag named return, compared ignoring case. It exits
		// without calling next, so the caller's parser is left on that closing tag.
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
			if (parser.getEventType() == XmlPullParser.START_TAG)
				currentTag = parser.getName();
			
			else if (parser.getEventType() == XmlPullParser.TEXT) 
			{
				// currentTag keeps the latest start tag name until the next one arrives, so
				// skipping whitespace-only text stops the indentation between elements from
				// overwriting fields.
				if (currentTag != null && !parser.isWhitespace()) {
					
					// Child tag names are matched exactly, case included, and any tag not listed
					// here is ignored.
					if (currentTag.equals("clsid")) {
						livingAction.setClsid(parser.getText());
					}
					else if (currentTag.equals("data")) {
						livingAction.setData_cdata(parser.getText());
					}
					else if (currentTag.equals("label")) {
						livingAction.setLabel(parser.getText());
					}
					else if (currentTag.equals("parameters")) {
						livingAction.setParameters_cdata(parser.getText());
					}
					else if (currentTag.equals("target_types")) {
						 // Each non-blank target_types element adds one entry, so repeated
						 // elements build the list in document order, duplicates included.
						 target_types.add(EnumHelper.getEnumFromString(ActionTargetTypeEnum.class, parser.getText()));
					}
				}
			}
			
			parser.next();
		}
		
		// Set once after the loop, so a return element with no target_types gets an empty list
		// rather than null.
		livingAction.setTarget_types(target_types);
		
		return livingAction;
	}
}
