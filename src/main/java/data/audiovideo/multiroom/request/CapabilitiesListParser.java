/*
 * Reads the return element of the multiroom capabilities reply into a
 * MultiroomCapabilitiesDescriptor that holds authorized add types and optional actions. It handles
 * two layouts. When the parser sits on non-whitespace text, each return holds a bare action name.
 * Otherwise, child tags named authorizedAddTypes and optionalActions are read until the closing
 * return tag.
 */
package data.audiovideo.multiroom.request;

import helpers.EnumHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.AddTypeEnum;
import model.audiovideo.multiroom.MultiroomCapabilitiesDescriptor;
import model.audiovideo.multiroom.MultiroomOptionalActionEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class CapabilitiesListParser extends SingleReturnParser<MultiroomCapabilitiesDescriptor> {

	/* (non-Javadoc)
	 * @see ws.SingleReturnParser#read(org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	public MultiroomCapabilitiesDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
		MultiroomCapabilitiesDescriptor descriptor = new MultiroomCapabilitiesDescriptor();
		List<AddTypeEnum> authorizedAddTypes = new ArrayList<AddTypeEnum>();
		List<MultiroomOptionalActionEnum> optionalActions = new ArrayList<MultiroomOptionalActionEnum>();
		// The text layout has no add types, so authorizedAddTypes stays empty on this path.
		if(parser.getEventType() == XmlPullParser.TEXT && !parser.isWhitespace()){
			// plain text values: each one is read as an optional action
			String text = parser.getText();
			MultiroomOptionalActionEnum action = EnumHelper.getEnumFromString(MultiroomOptionalActionEnum.class, text);
			if(action != null){
				optionalActions.add(action);
			}
			parser.next();
			// The loop keeps going while the parser is on a return start or end tag or on
			// non-whitespace text. This lets several return elements in a row each add their text
			// as another action; any other event ends the loop.
			while((parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("return") ||
					parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return")) || 
					(parser.getEventType() == XmlPullParser.TEXT && !parser.isWhitespace())){
				if(parser.getEventType() == XmlPullParser.TEXT && !parser.isWhitespace()){
					optionalActions.add(EnumHelper.getEnumFromString(MultiroomOptionalActionEnum.class, parser.getText()));
				}
				parser.next();
			}
		}
		else{
			// The loop ends at the first end tag named return, ignoring case; the end tags of the
			// child elements go to the else branch, which just advances.
			while(parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")){
				if(parser.getEventType() == XmlPullParser.START_TAG ){
					String tag = parser.getName();
					// This steps onto the tag's content so that getText reads its value; for
					// example, an optionalActions tag wrapping a name yields that name.
					parser.next();
					if(tag.equals("authorizedAddTypes")){
						authorizedAddTypes.add(EnumHelper.getEnumFromString(AddTypeEnum.class, parser.getText()));
					}
					else if(tag.equals("optionalActions")){ 
						optionalActions.add(EnumHelper.getEnumFromString(MultiroomOptionalActionEnum.class, parser.getText()));
					}
				}
				else{
					parser.next();
				}
			}
		}
		
		// Both lists are set even when empty, so the descriptor always gets a list for each field.
		descriptor.setAuthorizedAddTypes(authorizedAddTypes);
		descriptor.setOptionalActions(optionalActions);
		return descriptor;
	}

}
