/*
 * Turns one return element into a ScenarioDescriptor, including its tasks and its last and next
 * execution dates. Three flags track which nested block the parser is in. Inside tasks, text goes
 * to the current ScenarioTaskDescriptor; inside last_exec or next_exe_date, it goes to the current
 * ZonedDateDescriptor; otherwise it goes to the scenario. Each block starts with a new object at
 * its start tag and closes at its end tag, where the task joins the list or the date is stored on
 * the scenario.
 */
package data.scenario.request;

import helpers.EnumHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.action.ActionTargetTypeEnum;
import model.core.MonthEnum;
import model.core.ZonedDateDescriptor;
import model.scenario.ScenarioDescriptor;
import model.scenario.ScenarioStartTypeEnum;
import model.scenario.ScenarioTaskDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetObjectAccessListParser extends MultipleReturnParser<ScenarioDescriptor> {

	@Override
	public ScenarioDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		ScenarioDescriptor scenario = new ScenarioDescriptor();
		// One entry per tasks element, in document order; the list is attached to the scenario
		// after the loop.
		List<ScenarioTaskDescriptor> tasks = new ArrayList<ScenarioTaskDescriptor>();
		
		// The end-tag branch closes a block only when its flag is set, so an end tag with a
		// block's name seen outside that block is ignored.
		boolean inTasks = false;
		boolean inLastExec = false;
		boolean inNextExeDate = false;
		
		String currentTag = null;
		ScenarioTaskDescriptor task = null;
		// Shared by both date blocks. Each block's start tag replaces it with a new object, so the
		// date already stored for last_exec is not changed by a later next_exe_date block.
		ZonedDateDescriptor date = null;
		
		//Lecture du document
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) 
		{
			// End tags are checked first. Closing a block hands its object on and clears its flag,
			// so the text that follows goes back to the scenario.
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				
				if (inTasks && parser.getName().equalsIgnoreCase("tasks")) {
					if (task != null) {
						tasks.add(task);
					}
					task = null;
					inTasks = false;
				}
				else if (inLastExec && parser.getName().equals("last_exec")) {
					scenario.setLast_exec(date);
					inLastExec = false;
				}
				else if (inNextExeDate && parser.getName().equals("next_exe_date")) { 
					scenario.setNext_exe_date(date);
					inNextExeDate = false;
				}
			}
			
			else if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				currentTag = parser.getName();
				// Each tasks start tag begins a new task. The task is added to the list only at
				// the matching end tag.
				if (currentTag.equals("tasks")) {
					task = new ScenarioTaskDescriptor();
					inTasks = true;
				}
				else if (currentTag.equals("last_exec")) {
					date = new ZonedDateDescriptor();
					inLastExec = true;
				}
				else if (currentTag.equals("next_exe_date")) {
					date = new ZonedDateDescriptor();
					inNextExeDate = true;
				}
			}

			else if (parser.getEventType() == XmlPullParser.TEXT) 
			{
				// currentTag is not cleared at end tags, so whitespace-only text between elements
				// must be skipped to keep fields intact.
				if (currentTag != null && !parser.isWhitespace()) {
					
					// The flags decide which object gets a tag. A name such as scenario_key, which
					// tasks and the scenario both use, is set on the task inside tasks and on the
					// scenario elsewhere.
					if (inTasks) {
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
							// Text that is not a number falls back to 0; for example,
							// offsetInSeconds text abc gives 0.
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
							task.setTarget_type(EnumHelper.getEnumFromString(ActionTargetTypeEnum.class, parser.getText()));
						}
						else if (currentTag.equals("target_label")) {
							task.setTarget_label(parser.getText());
						}
						else if (currentTag.equals("target_picture_key")) {
							task.setTarget_picture_key(parser.getText());
						}
					}
					else if (inLastExec || inNextExeDate) {
						
						// Date fields are parsed with Integer.parseInt and no fallback, so
						// non-numeric text ends readElement with a NumberFormatException.
						if (currentTag.equals("dayInMonth")) {
							date.setDayInMonth(Integer.parseInt(parser.getText()));
						}
						else if (currentTag.equals("GMTOffsetInMinute")) {
							date.setGMTOffsetInMinute(Integer.parseInt(parser.getText()));
						}
						else if (currentTag.equals("hour")) {
							date.setHour(Integer.parseInt(parser.getText()));
						}
						else if (currentTag.equals("milliSecond")) {
							date.setMilliSecond(Integer.parseInt(parser.getText()));
						}
						else if (currentTag.equals("minute")) {
							date.setMinute(Integer.parseInt(parser.getText()));
						}
						else if (currentTag.equals("month")) {
							date.setMonth(EnumHelper.getEnumFromString(MonthEnum.class, parser.getText()));
						}
						else if (currentTag.equals("second")) {
							date.setSecond(Integer.parseInt(parser.getText()));
						}
						else if (currentTag.equals("year")) {
							date.setYear(Integer.parseInt(parser.getText()));
						}
					}
					else {
						
						// Boolean.parseBoolean gives true only for the text true in any case; any
						// other text, such as 1, gives false.
						if (currentTag.equals("activate")) {
							scenario.setActivate(Boolean.parseBoolean(parser.getText()));
						}
						else if (currentTag.equals("disable_auth")) {
							scenario.setDisable_auth(Boolean.parseBoolean(parser.getText()));
						}
						else if (currentTag.equals("enable_auth")) {
							scenario.setEnable_auth(Boolean.parseBoolean(parser.getText()));
						}
						else if (currentTag.equals("label")) {
							scenario.setLabel(parser.getText());
						}
						else if (currentTag.equals("picture_key")) {
							scenario.setPicture_key(parser.getText());
						}
						else if (currentTag.equals("resume")) {
							scenario.setResume(parser.getText());
						}
						else if (currentTag.equals("scenario_clsid")) {
							scenario.setScenario_clsid(parser.getText());
						}
						else if (currentTag.equals("scenario_key")) {
							scenario.setScenario_key(parser.getText());
						}
						else if (currentTag.equals("start_type")) {
							scenario.setStart_type(EnumHelper.getEnumFromString(ScenarioStartTypeEnum.class, parser.getText()));
						}
						else if (currentTag.equals("trigger_key")) {
							scenario.setTrigger_key(parser.getText());
						}
						else if (currentTag.equals("user_key")) {
							scenario.setUser_key(parser.getText());
						}
						else if (currentTag.equals("livingScenario")) {
							scenario.setLivingScenario(Boolean.parseBoolean(parser.getText()));
						}
						else if (currentTag.equals("visible")) {
							scenario.setVisible(Boolean.parseBoolean(parser.getText()));
						}
					}
				}
			}
			
			parser.next();
		}
		
		// Attached once after the loop, so a scenario with no tasks elements gets an empty list.
		scenario.setTasks(tasks);
		
		return scenario;
	}
}
