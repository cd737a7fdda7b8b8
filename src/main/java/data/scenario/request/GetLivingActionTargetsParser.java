/*
 * Turns one return element of a web-service XML response into a LivingActionTargetDescriptor, one
 * candidate target for a living action. The parser holds a living action clsid, set before
 * parsing, and stamps it on every descriptor it builds. The text of the label, picture_key,
 * room_label and target_key children fills the other fields.
 */
package data.scenario.request;

import java.io.IOException;

import model.action.LivingActionTargetDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetLivingActionTargetsParser extends MultipleReturnParser<LivingActionTargetDescriptor> {

	/**
	 * Copied into each descriptor that readElement builds; it stays null unless the setter runs
	 * before parsing.
	 */
	private String living_action_clsid;
	
	public String getLiving_action_clsid() {
		return living_action_clsid;
	}



	public void setLiving_action_clsid(String living_action_clsid) {
		this.living_action_clsid = living_action_clsid;
	}



	@Override
	public LivingActionTargetDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		LivingActionTargetDescriptor livingActionTarget = new LivingActionTargetDescriptor();
		
		livingActionTarget.setLiving_action_clsid(living_action_clsid);
		
		//Lecture du document
		String currentTag = null;
		// Stops on the closing return tag in any case without moving past it. Whitespace-only text
		// is skipped because currentTag is not reset at end tags.
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
			if (parser.getEventType() == XmlPullParser.START_TAG)
				currentTag = parser.getName();
			
			else if (parser.getEventType() == XmlPullParser.TEXT) 
			{
				if (currentTag != null && !parser.isWhitespace()) {
					
					// Tags are matched exactly, case included; other children such as unknown tags
					// are ignored.
					if (currentTag.equals("label")) {
						livingActionTarget.setLabel(parser.getText());
					}
					else if (currentTag.equals("picture_key")) {
						livingActionTarget.setPicture_key(parser.getText());
					}
					else if (currentTag.equals("room_label")) {
						livingActionTarget.setRoom_label(parser.getText());
					}
					else if (currentTag.equals("target_key")) {
						livingActionTarget.setTarget_key(parser.getText());
					}
				}
			}
			
			parser.next();
		}
		
		return livingActionTarget;
	}
}
