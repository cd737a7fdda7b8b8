/*
 * Builds one WidgetBaseViewBag from a widget XML document read through XmlPullParser. readElement
 * skips to the first start tag and passes control to read, which uses that tag's name as the
 * widget name and then walks every remaining event up to the end of the document. Start tags fill
 * attribute-based fields or open text and picture blocks, and the condition tags nested in those
 * blocks amend the entry added last. Text events are stored under the name of the most recently
 * opened tag. After the walk, each painter area is linked to the colour whose key it names.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import android.text.TextUtils;

import com.belritix.designstudiolib.business.painter.Area;
import com.belritix.designstudiolib.business.painter.Color;
import com.belritix.designstudiolib.model.WidgetDescriptor.WidgetBaseViewBag;
import com.belritix.designstudiolib.model.WidgetDescriptor.WidgetBaseViewBag.PainterPicture;
import com.belritix.designstudiolib.model.WidgetDescriptor.WidgetBaseViewBag.PainterText;
import com.belritix.designstudiolib.model.WidgetDescriptor.WidgetBaseViewBag.PainterValue;
import com.belritix.designstudiolib.model.enumerations.Operation;
import com.belritix.designstudiolib.model.enumerations.WidgetCondition;

import helpers.EnumHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * The parser keeps no fields of its own, so all parsing state lives in locals of read and nothing
 * carries over between calls.
 */
public class WidgetParametersParser extends SingleReturnParser<WidgetBaseViewBag>{
	 
	/**
	 * Returns null when the document holds no start tag; otherwise the parser is left on the first
	 * start tag, which read treats as the widget root.
	 */
	@Override
	public WidgetBaseViewBag readElement( XmlPullParser xpp) throws XmlPullParserException, IOException {
		
		// La lecture commence vraiment seulement au premier tag XML
		while (xpp.next() != XmlPullParser.END_DOCUMENT) {
			if( xpp.getEventType() == XmlPullParser.START_TAG )
				return read(xpp);
		}
		return null;
	}
	
	@Override
	public WidgetBaseViewBag read( XmlPullParser xpp ) throws XmlPullParserException, IOException {

		// These flags decide which block a nested condition tag belongs to. At most one is true,
		// because opening text clears the picture flag and opening picture clears the text flag,
		// and each flag is cleared by its own closing tag.
		boolean isInsideText = false;
		boolean isInsidePicture = false;
		
		WidgetBaseViewBag iwParamObject = new WidgetBaseViewBag();

		// Le nom du tag de l'object est son type de widget
		iwParamObject.widgetName = xpp.getName();
		
		// Holds the name of the most recently opened tag and is never reset on end tags. So text
		// that follows a closed nested element, as the 2 in <a><b>1</b>2</a>, is stored under b.
		String name=null;
		
		// The current event is tested before advancing, so the first pass handles the root start
		// tag itself and the root's name is also matched against the tag branches below.
		while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
		
			// Arret des flags inside:
			if(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName() != null) {
				if( isInsideText && xpp.getName().equals("text") )
					isInsideText = false;
				else if( isInsidePicture && xpp.getName().equals("picture") )
					isInsidePicture = false;
			}
			// Branches are tried in order, so a condition tag outside a text or picture block
			// matches none of them and is ignored.
			if( xpp.getEventType() == XmlPullParser.START_TAG ) {
			
				name = xpp.getName();
				
				// Attribute names not listed are ignored; a repeated data tag overwrites only the
				// fields it carries.
				if( name.equals("data") ) {
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("state_clsid") )
							iwParamObject.data__state_clsid = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("selected_item_state_clsid") )
							iwParamObject.data__selected_item_state_clsid = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("state_clsid_duration") )
							iwParamObject.data__state_clsid_duration = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("state_clsid_time") )
							iwParamObject.data__state_clsid_time = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("state_clsid_speed") )
							iwParamObject.data__state_clsid_speed = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("target_type") )
							iwParamObject.data__target_type = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("target_key") ) {
							// target_key also fills devc_key. A later non-empty devc_key element
							// replaces that value, while an empty one leaves it.
							iwParamObject.data__target_key = xpp.getAttributeValue(i);
							iwParamObject.devc_key = xpp.getAttributeValue(i);
						} else if( xpp.getAttributeName(i).equals("prop_numr") )
							iwParamObject.data__prop_numr = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("device_clsid") )
							iwParamObject.data__device_clsid = xpp.getAttributeValue(i);
                        else if( xpp.getAttributeName(i).equals("city") )
                            iwParamObject.data__city = xpp.getAttributeValue(i);
                    }
				} else if( name.equals("displayItems") ) {
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						// isPainterAnimated is true only for the exact, case-sensitive value
						// activated; any other value sets it to false.
						if( xpp.getAttributeName(i).equals("animationMode") )
							iwParamObject.isPainterAnimated = xpp.getAttributeValue(i).equals("activated");
					}
				} else if( name.equals("values") ) {
					// Opening a values tag empties the list, so only the value tags after the last
					// values tag survive.
					iwParamObject.values.clear();
				} else if( name.equals("value") ) {
					int attributeCount = xpp.getAttributeCount();
					// A value is kept only when it has both id and op. An op that is not the name
					// of an Operation constant makes valueOf throw IllegalArgumentException out of
					// read.
					PainterValue value = new PainterValue();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("id") )
							value.id = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("name") )
							value.name = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("op") )
							value.operation = Operation.valueOf(xpp.getAttributeValue(i));
					}
					if( value.id != null && value.operation != null )
						iwParamObject.values.add(value);
				} else if( name.equals("input") ) {
					// Input keys go to the last value in the list, which is the previous accepted
					// value if the latest value tag lacked id or op. With an empty list they are
					// dropped.
					if( iwParamObject.values.size()>0 ) {
						int attributeCount = xpp.getAttributeCount();
						PainterValue value = iwParamObject.values.get(iwParamObject.values.size()-1);
						for(int i=0; i<attributeCount; i++) {
							if( xpp.getAttributeName(i).equals("key") )
								value.inputs.add(xpp.getAttributeValue(i));
						}
					}
				} else if( name.equals("web") ) {
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("url") )
							iwParamObject.url = xpp.getAttributeValue(i);
					}
				} else if( name.equals("text") ) {
					// Each text tag adds a new entry even without attributes; showValue is true
					// only for true, ignoring case. The condition and content tags that follow
					// apply to this newest entry.
					PainterText text = new PainterText();
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("formatter") )
							text.formatter = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("conditionOn") )
							text.conditionOn = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("prefix") )
							text.prefix = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("suffix") )
							text.suffix = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("showValue") )
							text.showValue = Boolean.parseBoolean(xpp.getAttributeValue(i));
					}
					iwParamObject.painterText.add(text);
					isInsideText = true;
					isInsidePicture = false;
				} else if( isInsideText && name.equals("condition") ) {
					// Condition attributes overwrite fields of the text entry added most recently;
					// the type string is turned into a WidgetCondition by EnumHelper.
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("type") )
							iwParamObject.painterText.get(iwParamObject.painterText.size()-1).type = EnumHelper.getEnumFromString(WidgetCondition.class, xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("value") )
							iwParamObject.painterText.get(iwParamObject.painterText.size()-1).conditionValue = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("additionalValue") )
							iwParamObject.painterText.get(iwParamObject.painterText.size()-1).additionalValue = xpp.getAttributeValue(i);
					}
				} else if( name.equals("area") ) {
					// Column and row are parsed as ints and throw NumberFormatException on
					// non-numeric text. The colour key is only stored here and is resolved against
					// the colour list after the walk.
					Area area = new Area();
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("column") )
							area.setColumn(Integer.parseInt(xpp.getAttributeValue(i)));
						else if( xpp.getAttributeName(i).equals("row") )
							area.setRow(Integer.parseInt(xpp.getAttributeValue(i)));
						else if( xpp.getAttributeName(i).equals("color") )
							area.setColorKey(xpp.getAttributeValue(i));
					}
					iwParamObject.areas.areas.add(area);
				} else if( name.equals("color") ) {
					// Colours are collected in document order, and they may come before or after
					// the areas that use them, since matching happens only after the walk.
					Color color = new Color();
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("key") )
							color.setKey(xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("click") )
							color.setClick(xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("clickIterative") )
							color.setClickIterative(Boolean.parseBoolean(xpp.getAttributeValue(i)));
						else if( xpp.getAttributeName(i).equals("clickDelay") )
							color.setClickDelay(Integer.parseInt(xpp.getAttributeValue(i)));
						else if( xpp.getAttributeName(i).equals("clickDuration") )
							color.setClickDuration(Integer.parseInt(xpp.getAttributeValue(i)));
						else if( xpp.getAttributeName(i).equals("longPush") )
							color.setLongPush(xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("moveUp") )
							color.setMoveUp(xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("moveDown") )
							color.setMoveDown(xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("moveLeft") )
							color.setMoveLeft(xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("moveRight") )
							color.setMoveRight(xpp.getAttributeValue(i));
					}
					iwParamObject.colors.add(color);
				} else if( name.equals("areas") ) {
					// The grid size is set on the same object whose list receives area tags, so
					// the areas tag and its area tags may come in either order.
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("columnCount") )
							iwParamObject.areas.columnCount = Integer.parseInt(xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("rowCount") )
							iwParamObject.areas.rowCount = Integer.parseInt(xpp.getAttributeValue(i));
					}
				} else if( name.equals("picture") ) {
					PainterPicture picture = new PainterPicture();
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("key") )
							picture.key = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("conditionOn") )
							picture.conditionOn = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("animationDelay") )
							picture.animationDelay = Integer.parseInt(xpp.getAttributeValue(i));
					}
					iwParamObject.pictures.add(picture);
					isInsideText = false;
					isInsidePicture = true;
				} else if( isInsidePicture && name.equals("condition") ) {
					// The last picture always exists here, because the picture flag is set only
					// after a picture has been appended.
					PainterPicture picture = iwParamObject.pictures.get(iwParamObject.pictures.size()-1);
					int attributeCount = xpp.getAttributeCount();
					for(int i=0; i<attributeCount; i++) {
						if( xpp.getAttributeName(i).equals("type") )
							picture.type = EnumHelper.getEnumFromString(WidgetCondition.class, xpp.getAttributeValue(i));
						else if( xpp.getAttributeName(i).equals("value") )
							picture.value = xpp.getAttributeValue(i);
						else if( xpp.getAttributeName(i).equals("additionalValue") )
							picture.additionalValue = xpp.getAttributeValue(i);
					}
				}
			}

			// Récupération des données
			if( xpp.getEventType() == XmlPullParser.TEXT && name != null && !xpp.isWhitespace()) {

				// Colours skip a two-character prefix, parse the rest as hex and force alpha to
				// 0xFF, so "0x3366CC" gives 0xFF3366CC and any alpha in the text is replaced, eight
				// digits included. Numeric text that is not a number throws
				// NumberFormatException out of read. Booleans are true only for "true", ignoring
				// case. sliderColor and colorOn both fill colorOn, so the later one wins.
				// Unmatched names are only logged.
				if( name.equals("x") )
					iwParamObject.x = Float.parseFloat(xpp.getText());
				else if( name.equals("y") )
					iwParamObject.y = Float.parseFloat(xpp.getText());
				else if( name.equals("width") )
					iwParamObject.width = Integer.parseInt(xpp.getText());
				else if( name.equals("height") )
					iwParamObject.height = Integer.parseInt(xpp.getText());
				else if( name.equals("picture_key_on") )
					iwParamObject.picture_key_on = xpp.getText();
				else if( name.equals("picture_key_off") )
					iwParamObject.picture_key_off = xpp.getText();
 				else if( name.equals("widget_medialist_key") )
					iwParamObject.widget_medialist_key = xpp.getText();
				else if( name.equals("widget_medialist_index") )
					iwParamObject.widget_medialist_index = xpp.getText()==null? null : Integer.parseInt(xpp.getText());
				else if( name.equals("customColor1") )
					iwParamObject.customColor1 = 0xff000000 | (int) Long.parseLong(xpp.getText().substring(2), 16);
				else if( name.equals("customColor2") )
					iwParamObject.customColor2 = 0xff000000 | (int) Long.parseLong(xpp.getText().substring(2), 16);
				else if( name.equals("customColor3") )
					iwParamObject.customColor3 = 0xff000000 | (int) Long.parseLong(xpp.getText().substring(2), 16);
				else if( name.equals("customColor4") )
					iwParamObject.customColor4 = 0xff000000 | (int) Long.parseLong(xpp.getText().substring(2), 16);
				else if( name.equals("customColor5") )
					iwParamObject.customColor5 = 0xff000000 | (int) Long.parseLong(xpp.getText().substring(2), 16);
				else if( name.equals("customNumberParam1") )
					iwParamObject.customNumberParam1 = Integer.parseInt(xpp.getText());
				else if( name.equals("customNumberParam2") )
					iwParamObject.customNumberParam2 = Integer.parseInt(xpp.getText());
				else if( name.equals("customAlpha1") )
					iwParamObject.customAlpha1 = Integer.parseInt(xpp.getText());
				else if( name.equals("customAlpha2") )
					iwParamObject.customAlpha2 = Integer.parseInt(xpp.getText());
				else if( name.equals("customStringParam1") )
					iwParamObject.customStringParam1 = xpp.getText();
				else if( name.equals("customStringParam2") )
					iwParamObject.customStringParam2 = xpp.getText();
				else if( name.equals("customStringParam3") )
					iwParamObject.customStringParam3 = xpp.getText();
				else if( name.equals("sliderCursorParam") )
					iwParamObject.sliderCursorParam = Boolean.parseBoolean(xpp.getText());
				else if( name.equals("sliderCursorColor") )
					iwParamObject.sliderCursorColor = 0xff000000 | (int) Long.parseLong(xpp.getText().substring(2), 16);
				else if( name.equals("sliderCursorSize") )
					iwParamObject.sliderCursorSize = Integer.parseInt(xpp.getText());
				else if( name.equals("sliderTap") )
					iwParamObject.sliderTap = Boolean.parseBoolean(xpp.getText());
				else if( name.equals("minimum") )
					iwParamObject.minimum = Float.parseFloat(xpp.getText());
				else if( name.equals("maximum") )
					iwParamObject.maximum = Float.parseFloat(xpp.getText());
				else if( name.equals("step") )
					iwParamObject.step = Float.parseFloat(xpp.getText());
				else if( name.equals("type") )
					iwParamObject.type = xpp.getText();
				else if( name.equals("devc_key") ) {
					// An empty devc_key text keeps any value already taken from target_key.
					if (!TextUtils.isEmpty(xpp.getText())) {
					  iwParamObject.devc_key = xpp.getText();
					}
				} else if( isInsideText && name.equals("content") )
					iwParamObject.painterText.get(iwParamObject.painterText.size()-1).content = xpp.getText();
				else if( name.equals("camera_key") )
					iwParamObject.camera_key = xpp.getText();
				else if( name.equals("room_key") )
					iwParamObject.room_key = xpp.getText();
				else if( name.equals("index") )
					iwParamObject.index = xpp.getText();
				else if( name.equals("granularity") )
					iwParamObject.granularity = xpp.getText();
				else if( name.equals("last24h") )
					iwParamObject.last24h = Boolean.parseBoolean(xpp.getText());
				else if( name.equals("startDate") )
					iwParamObject.startDate = xpp.getText();
				else if( name.equals("endDate") )
					iwParamObject.endDate = xpp.getText();
				else if( name.equals("chartLineType") )
					iwParamObject.chartLineType = xpp.getText();
				else if( name.equals("chartType") )
					iwParamObject.chartType = xpp.getText();
				else if( name.equals("widget_clsid") ) {
					// The class id is matched ignoring case. The three painter ids all map to
					// painter, and an unlisted id keeps the root tag name.
					String widget_clsid = xpp.getText();
					if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-PAINTER") )
						iwParamObject.widgetName = "painter";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-PAINTER-BUTTON") )
						iwParamObject.widgetName = "painter";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-PAINTER-LABEL") )
						iwParamObject.widgetName = "painter";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-LIST-DSGN1") )
						iwParamObject.widgetName = "medialist";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-PICTURE-DSGN1") )
						iwParamObject.widgetName = "mediapicture";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-TRACKBAR-DSGN1") )
						iwParamObject.widgetName = "mediatrackbar";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-VOLUME-DSGN1") )
						iwParamObject.widgetName = "mediavolume";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-ACTION-SWITCH-DSGN1") )
						iwParamObject.widgetName = "mediaswitch";
					else if( widget_clsid.equalsIgnoreCase("CLSID-WIDGET-SLIDER") )
						iwParamObject.widgetName = "slider";
				} else if( name.equals("buttonStyle") )
					iwParamObject.buttonStyle = xpp.getText();
				else if( name.equals("style") )
					iwParamObject.style = xpp.getText();
				else if( name.equals("tap") )
					iwParamObject.tap = Boolean.parseBoolean(xpp.getText());
				else if( name.equals("showminmax") )
					iwParamObject.showminmax = Boolean.parseBoolean(xpp.getText());
				else if( name.equals("sliderColor") )
					iwParamObject.colorOn = xpp.getText();
				else if( name.equals("colorOn") )
					iwParamObject.colorOn = xpp.getText();
				else if( name.equals("colorOff") )
					iwParamObject.colorOff = xpp.getText();
				else if( name.equals("imageMinus") )
					iwParamObject.imageMinus = xpp.getText();
				else if( name.equals("imagePlus") )
					iwParamObject.imagePlus = xpp.getText();
				else if( name.equals("image") )
					iwParamObject.image = xpp.getText();
				else if( name.equals("camera_type") )
					iwParamObject.camera_type = xpp.getText();
				else
					System.out.println("LD_TAG: DS | Widget param inconnu name="+name+", data="+xpp.getText());
					
			}
			
			// Advancing only here gives one event per pass, so the end-tag, start-tag and text
			// checks above all see the same current event.
			xpp.next();
		}
		
		// Injection des colors dans les ares du painter
		for(Area area: iwParamObject.areas.areas) {
			// Each area takes the first colour with an equal key. For example, an area with key k2
			// and colours k1, k2, k2 gets the first k2. An area with no match gets no setColor
			// call.
			for(Color colorObject: iwParamObject.colors) {
				if( area.getColorKey().equals(colorObject.getKey())) {
					area.setColor(colorObject);
					break;
				}
			}
		}
		
		// The result reflects everything up to the end of the document, not only the root element,
		// because the loop stops only at END_DOCUMENT.
		return iwParamObject;
	}
}
