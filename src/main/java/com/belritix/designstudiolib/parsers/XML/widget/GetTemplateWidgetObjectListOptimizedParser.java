/*
 * Reads a whole document of widget elements into WidgetDescriptor objects. readList scans to the
 * end of the document and hands each widget start tag to readElement. readElement routes each
 * child field to the widget, to its current input, or to its current output or that output's
 * action. Three flags track which block is open, and an input or output is added to the descriptor
 * either at its closing tag or on certain fields. A widget whose parsing throws is reported and
 * left out, and the scan goes on.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.WidgetOutput;

import java.io.IOException;
import java.util.ArrayList;

import model.action.ActionTargetTypeEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

/**
 * An Optimized parser specialized to read widgets with their own inputs, outputs and actions in XML.
 * Some unused entries are skipped.
 */
public class GetTemplateWidgetObjectListOptimizedParser extends MultipleReturnParser<WidgetDescriptor>
{
	@Override
	public ArrayList<WidgetDescriptor> readList(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		// Twenty is only the starting capacity; the list grows as needed.
		ArrayList<WidgetDescriptor> elements = new ArrayList<>(20);

		while (xmlParser.next() != XmlPullParser.END_DOCUMENT)
		{
			if (xmlParser.getEventType() == XmlPullParser.START_TAG)
			{
				if (xmlParser.getName().equals("widget"))
				{
					try
					{
						// readElement returns at the closing widget tag; if it throws, that widget
						// is not added and the scan resumes from wherever the parser stopped.
						elements.add(readElement(xmlParser));
					}
					catch (Exception e)
					{
						// Catching both Exception and Error lets one bad widget, such as a
						// non-numeric field, be skipped without losing the rest of the list.
						ThrowableExtension.printStackTrace(e);
					}
					catch (Error e)
					{
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}
		return elements;
	}

	@Override
	public WidgetDescriptor readElement(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		// Inputs are checked before outputs, and action fields are routed to the action only while
		// an outputs block is also open.
		boolean isInInputs = false;
		boolean isInOutputs = false;
		boolean isInAction = false;

		WidgetDescriptor descriptor = new WidgetDescriptor();
		WidgetOutput output = null;
		Action action = null;
		WidgetInput input = null;

		// When the current event is a start tag, the body runs without advancing; this happens on
		// entry at the widget tag or when a block tag is followed directly by a child tag. For
		// example, with <inputs><devc_clsid>, reading inputs steps onto the devc_clsid start tag,
		// which is then processed in the next pass. Otherwise next() is called and the loop ends
		// at the closing widget tag.
		while (xmlParser.getEventType() == XmlPullParser.START_TAG || (xmlParser.next() != XmlPullParser.END_TAG || !xmlParser.getName().equalsIgnoreCase("widget")))
		{
			// Closing tags end the current inputs, outputs or action block
			if (xmlParser.getEventType() != XmlPullParser.START_TAG)
			{
				// Text events have no name, hence the null checks before each name comparison.
				if ((xmlParser.getName() != null) && xmlParser.getName().equalsIgnoreCase("action"))
				{
					output.setAction(action);
					isInAction = false;
				}
				if ((xmlParser.getName() != null) && xmlParser.getName().equalsIgnoreCase("inputs"))
				{
					descriptor.getInputs().add(input);
					isInInputs = false;
				}
				// The isInOutputs guard keeps an output already added at its widget_key field from
				// being added a second time here.
				if (isInOutputs && (xmlParser.getName() != null) && xmlParser.getName().equalsIgnoreCase("outputs"))
				{
					descriptor.getOutputs().add(output);
					isInOutputs = false;
				}
				continue;
			}
			final String tag = xmlParser.getName();
			// Moves past the tag onto its text, an end tag or a nested start tag, each handled by
			// the checks below.
			xmlParser.next();

			// If we have encountered the <inputs> tag, then that means that next data is about the input
			if (tag.equalsIgnoreCase("inputs"))
			{
				input = new WidgetInput();
				isInInputs = true;
				// For an empty inputs element the parser is already on its end tag, and the loop's
				// next() will step past it before the closing-tag checks run, so the input must be
				// added here.
				if (xmlParser.getEventType() == XmlPullParser.END_TAG)
				{
					descriptor.getInputs().add(input);
					isInInputs = false;
				}
			}
			// If we have encountered the <outputs> tag, then that means that next data is about the output
			else if (tag.equalsIgnoreCase("outputs"))
			{
				output = new WidgetOutput();
				isInOutputs = true;
				if (xmlParser.getEventType() == XmlPullParser.END_TAG)
				{
					descriptor.getOutputs().add(output);
					isInOutputs = false;
				}
			}
			else if (tag.equalsIgnoreCase("action"))
			{
				// Action fields go to this action only while an outputs block is open; otherwise
				// they fall to the widget fields.
				action = new Action();
				isInAction = true;
			}
			else
			{
				if (isInInputs)
				{
					if (tag.equals("devc_clsid"))
					{
						input.setDeviceCLSID(xmlParser.getText());
					}
					else if (tag.equals("target_key"))
					{
						input.setTargetKey(xmlParser.getText());
					}
					else if (tag.equals("target_label"))
					{
						input.setTargetLabel(xmlParser.getText());
					}
					else if (tag.equals("input_key"))
					{
						input.setInputKey(xmlParser.getText());
					}
					else if (tag.equals("name"))
					{
						input.setName(xmlParser.getText());
					}
					else if (tag.equals("page_key"))
					{
						input.setPageKey(xmlParser.getText());
					}
					else if (tag.equals("project_key"))
					{
						input.setProjectKey(xmlParser.getText());
					}
					else if (tag.equals("prop_numr"))
					{
						input.setPropertyNumber(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("site_key"))
					{
						input.setSiteKey(xmlParser.getText());
					}
					else if (tag.equals("state_clsid"))
					{
						input.setStateCLSID(xmlParser.getText());
					}
					else if (tag.equals("state_label"))
					{
						input.setStateLabel(xmlParser.getText());
					}
					else if (tag.equals("widget_key"))
					{
						input.setWidgetKey(xmlParser.getText());
					}
					else if (tag.equalsIgnoreCase("target_type"))
					{
						// valueOf needs the exact constant name and throws
						// IllegalArgumentException otherwise, which drops the widget in readList.
						input.setTargetType(ActionTargetTypeEnum.valueOf(xmlParser.getText()));
					}
				}
				else if (isInOutputs)
				{
					// Inside an action, output field names such as widget_key are not checked, so
					// a matching tag there fills the action, not the output.
					if (isInAction)
					{
						if (tag.equals("action_clsid"))
						{
							action.setAction_clsid(xmlParser.getText());
						}
						else if (tag.equals("data"))
						{
							action.setData(xmlParser.getText());
						}
						else if (tag.equals("descriptor"))
						{
							action.setDescriptor(xmlParser.getText());
						}
						else if (tag.equals("ir"))
						{
							action.setIr(Boolean.parseBoolean(xmlParser.getText()));
						}
						else if (tag.equals("label"))
						{
							action.setLabel(xmlParser.getText());
						}
						else if (tag.equals("prop_clsid"))
						{
							action.setProp_clsid_cdata(xmlParser.getText());
						}
						else if (tag.equals("target_clsid"))
						{
							action.setTargetCLSID(xmlParser.getText());
						}
						else if (tag.equals("target_key"))
						{
							action.setTargetKey(xmlParser.getText());
						}
						else if (tag.equals("target_prop_numr"))
						{
							action.setTargetPropertyNumber(Integer.parseInt(xmlParser.getText()));
						}
						else if (tag.equals("target_type"))
						{
							action.setTargetType(xmlParser.getText());
						}
						else if (tag.equals("type"))
						{
							// A type field ends the action: it is attached to the output and later
							// fields go to the output. The closing action tag then sets the same
							// action again.
							action.setType(xmlParser.getText());
							output.setAction(action);
							isInAction = false;
						}

					}
					else
					{
						if (tag.equals("action_key"))
						{
							output.setActionKey(xmlParser.getText());
						}
						else if (tag.equals("delay"))
						{
							output.setDelay(Integer.parseInt(xmlParser.getText()));
						}
						else if (tag.equals("name"))
						{
							output.setName(xmlParser.getText());
						}
						else if (tag.equals("output_key"))
						{
							output.setOutputKey(xmlParser.getText());
						}
						else if (tag.equals("page_key"))
						{
							output.setPageKey(xmlParser.getText());
						}
						else if (tag.equals("parameters"))
						{
							// An empty parameters element leaves the output's parameters as they
							// were.
							if (!TextUtils.isEmpty(xmlParser.getText()))
							{
								output.setParameters(xmlParser.getText());
							}
						}
						else if (tag.equals("project_key"))
						{
							output.setProjectKey(xmlParser.getText());
						}
						else if (tag.equals("site_key"))
						{
							output.setSiteKey(xmlParser.getText());
						}
						else if (tag.equals("widget_key"))
						{
							// widget_key adds the output and closes the block at once, so any
							// later field in that outputs element is read as a widget field.
							output.setWidgetKey(xmlParser.getText());
							descriptor.getOutputs().add(output);
							isInOutputs = false;
						}
					}
				}
				else
				{
					if (tag.equals("anchored"))
					{
						descriptor.setAnchored(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("background_alpha"))
					{
						descriptor.setBackgroundAlpha(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("picture_alpha"))
					{
						descriptor.setPictureAlpha(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("background_color"))
					{
						int color;
						if (TextUtils.isEmpty(xmlParser.getText()))
						{
							// An empty colour is stored as -1.
							color = -1;
						}
						else
						{
							// The first two characters, such as a 0x prefix, are dropped and the
							// rest is read as hex: "0x00FF00" gives 65280. The hex part must fit a
							// positive int, up to 7FFFFFFF, or parseInt throws.
							color = Integer.parseInt(xmlParser.getText().substring(2), 16);
						}
						descriptor.setBackgroundColor(color);
					}
					else if (tag.equals("background_color2"))
					{
						int color;
						if (TextUtils.isEmpty(xmlParser.getText()))
						{
							color = -1;
						}
						else
						{
							color = Integer.parseInt(xmlParser.getText().substring(2), 16);
						}
						descriptor.setBackgroundColor2(color);
					}
					else if (tag.equals("corner_radius"))
					{
						descriptor.setCornerRadius(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("gradient"))
					{
						descriptor.setGradient(Boolean.parseBoolean(xmlParser.getText()));
					}
					else if (tag.equals("gradient_angle"))
					{
						descriptor.setGradientAngle(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("border_color"))
					{
						// Unlike the background colours there is no empty check here, so empty
						// text throws from substring and the widget is dropped.
						descriptor.setBorderColor(Integer.parseInt(xmlParser.getText().substring(2), 16));
					}
					else if (tag.equals("border_width"))
					{
						descriptor.setBorderWidth(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("coord_x"))
					{
						descriptor.setX(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("coord_y"))
					{
						descriptor.setY(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("dim_h"))
					{
						descriptor.setHeight(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("dim_w"))
					{
						descriptor.setWidth(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("effect"))
					{
						descriptor.setShowPressing(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("enbl"))
					{
						descriptor.setEnable(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("font_family"))
					{
						descriptor.setFontFamily(xmlParser.getText());
					}
					else if (tag.equals("font_size"))
					{
						descriptor.setFontSize(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("labl"))
					{
						descriptor.setLabel(xmlParser.getText());
					}
					else if (tag.equals("linked"))
					{
						descriptor.setLinked(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("order_view"))
					{
						descriptor.setOrderView(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("padding"))
					{
						descriptor.setPadding(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("page_key"))
					{
						descriptor.setPageKey(xmlParser.getText());
					}
					else if (tag.equals("parameters"))
					{
						// Not used
					}
					else if (tag.equals("project_key"))
					{
						descriptor.setProjectKey(xmlParser.getText());
					}
					else if (tag.equals("rotation"))
					{
						descriptor.setRotation(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("scale_mode"))
					{
						descriptor.setScaleMode(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("shadow"))
					{
						descriptor.setShadow(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("shadow_distance"))
					{
						descriptor.setShadowDistance(Float.parseFloat(xmlParser.getText()));
					}
					else if (tag.equals("site_key"))
					{
						descriptor.setSiteKey(xmlParser.getText());
					}
					else if (tag.equals("text_align"))
					{
						descriptor.setTextAlign(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("text_color"))
					{
						descriptor.setTextColor(Integer.parseInt(xmlParser.getText().substring(2), 16));
					}
					else if (tag.equals("vsbl"))
					{
						descriptor.setVisible(Integer.parseInt(xmlParser.getText()));
					}
					else if (tag.equals("widget_clsid"))
					{
						descriptor.setWidgetCLSID(xmlParser.getText());
					}
					else if (tag.equals("widget_key"))
					{
						descriptor.setWidgetKey(xmlParser.getText());
					}
				}
			}
		}

		return descriptor;
	}
}
