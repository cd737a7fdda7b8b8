/*
 * Turns one return element of a web-service XML response into a ScenarioTaskDescriptor.
 * readElement scans pull-parser events up to the closing return tag and copies the text of each
 * known child into the matching setter. It converts the two numeric fields and the target type
 * along the way.
 */
package data.scenario.request;

import helpers.EnumHelper;

import java.io.IOException;

import model.action.ActionTargetTypeEnum;
import model.scenario.ScenarioTaskDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetTaskObjectListParser extends MultipleReturnParser<ScenarioTaskDescriptor> {

	@Override
	public ScenarioTaskDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		ScenarioTaskDescriptor task = new ScenarioTaskDescriptor();
		
		//Lecture du document
		String currentTag = null;
		// Ends on the closing return tag, compared ignoring case, and leaves the parser there
		// without calling next.
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
			if (parser.getEventType() == XmlPullParser.START_TAG)
				currentTag = parser.getName();
			
			else if (parser.getEventType() == XmlPullParser.TEXT) 
			{
				// currentTag is not reset at end tags, so only non-whitespace text is applied.
				// This keeps the indentation between elements from overwriting the last field
				// read.
				if (currentTag != null && !parser.isWhitespace()) {
					
					// Tag names are compared exactly, case included, and unknown tags are ignored.
					if (currentTag.equals("site_key")) {
						task.setSite_key(parser.getText());
					}
					else if (currentTag.equals("scenario_key")) {
						task.setScenario_key(parser.getText());
					}
					else if (currentTag.equals("task_key")) {
						task.setTask_key(parser.getText());
					}
					else if (currentTag.equals("offsetInSeconds")) {
						// Falls back to 0 when the text is not an integer; for example,
						// offsetInSeconds text 1.5 gives 0 and text 30 gives 30.
						try {
							task.setOffsetInSeconds(Integer.parseInt(parser.getText()));
						} catch (NumberFormatException e) {
							task.setOffsetInSeconds(0);
						}
					}
					else if (currentTag.equals("order_view")) {
						try {
							task.setOrder_view(Integer.parseInt(parser.getText()));
						} catch (NumberFormatException e) {
							task.setOrder_view(0);
						}
					}
					else if (currentTag.equals("action_key")) {
						task.setAction_key(parser.getText());
					}
					else if (currentTag.equals("action_label")) {
						task.setAction_label(parser.getText());
					}
					else if (currentTag.equals("target_type")) {
						// The text is turned into an ActionTargetTypeEnum by EnumHelper, as the
						// other parsers do for their enum fields.
						task.setTarget_type(EnumHelper.getEnumFromString(ActionTargetTypeEnum.class, parser.getText()));
					}
					else if (currentTag.equals("target_label")) {
						task.setTarget_label(parser.getText());
					}
					else if (currentTag.equals("target_picture_key")) {
						task.setTarget_picture_key(parser.getText());
					}
				}
			}
			
			parser.next();
		}
		
		return task;
	}
}
