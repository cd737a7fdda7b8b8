/*
 * Turns an XML pull stream of widget definitions into WidgetBaseViewBag objects. readList walks
 * the whole stream and hands each widget start tag to readElement. readElement consumes events up
 * to the matching widget end tag and fills one bag from the attributes and text of the child
 * elements. Its state is two flags plus the name of the last start tag: condition and content
 * children attach to the most recently opened text or picture entry, and input children attach to
 * the latest kept value. After the loop, areas are joined to colors by key, so a color may appear
 * before or after the areas that name it.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import android.text.TextUtils;

import com.belritix.designstudiolib.business.painter.Area;
import com.belritix.designstudiolib.business.painter.Color;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.enumerations.Operation;
import com.belritix.designstudiolib.model.enumerations.WidgetCondition;

import helpers.EnumHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

/**
 * Keeps no fields, so all parsing state lives in local variables of readElement and each call
 * starts fresh.
 */
public class WidgetsParametersParser extends MultipleReturnParser<WidgetDescriptor.WidgetBaseViewBag> {
    @Override
    public ArrayList<WidgetDescriptor.WidgetBaseViewBag> readList(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Initial capacity only; the list grows past 20 widgets as needed.
        ArrayList<WidgetDescriptor.WidgetBaseViewBag> rtnElts = new ArrayList<>(20);
        WidgetDescriptor.WidgetBaseViewBag elt = null;

        // Visits every event up to the end of the document. readElement returns with the parser on
        // the closing widget tag, and the next call here moves past it.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only a start tag named exactly widget, compared case-sensitively, begins a bag;
            // every other tag outside a widget is passed over.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("widget")) {
                try {
                    elt = readElement(parser);
                    rtnElts.add(elt);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns an empty list when the stream holds no widget tag.
        return rtnElts;
    }

    /**
     * Must be called with the parser on a widget START_TAG, and returns with the parser on the
     * matching END_TAG. Each pass of the loop examines the current event once. End tags clear the
     * text or picture flag, start tags read attributes, and non-whitespace text is stored
     * according to the last start-tag name.
     */
    @Override
    public WidgetDescriptor.WidgetBaseViewBag readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        WidgetDescriptor.WidgetBaseViewBag elt = new WidgetDescriptor.WidgetBaseViewBag();
        // Starts as the tag name, normally widget. A recognised widget_clsid text later replaces
        // it, and an unrecognised one leaves it as it was.
        elt.widgetName = parser.getName();

        int attributesCount;
        // true while the parser is inside a <text> / <picture> element
        boolean textSwitch = false;
        boolean pictureSwitch = false;
        // Holds the name of the latest start tag and is not cleared on end tags, so text is always
        // matched against the most recently opened element.
        String currentNodeName = null;
        // The end tag is compared ignoring case here, so a WIDGET end tag also stops the loop.
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("widget"))) {
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName() != null) {
                // A flag is cleared only by the end tag of its own element; for example, a text
                // end tag while only pictureSwitch is set changes nothing.
                if (textSwitch && parser.getName().equals("text")) {
                    textSwitch = false;
                } else if (pictureSwitch && parser.getName().equals("picture")) {
                    pictureSwitch = false;
                }
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                currentNodeName = parser.getName();
                if (currentNodeName.equals("data")) {
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        // Attribute names are matched exactly, and any name not listed here is
                        // ignored.
                        if (parser.getAttributeName(i).equals("state_clsid")) {
                            elt.data__state_clsid = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("selected_item_state_clsid")) {
                            elt.data__selected_item_state_clsid = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("state_clsid_duration")) {
                            elt.data__state_clsid_duration = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("state_clsid_time")) {
                            elt.data__state_clsid_time = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("state_clsid_speed")) {
                            elt.data__state_clsid_speed = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("target_type")) {
                            elt.data__target_type = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("target_key")) {
                            // target_key fills both fields. A later non-empty devc_key text
                            // overwrites devc_key, and a data element after that overwrites it
                            // again, so document order decides which value wins.
                            elt.data__target_key = parser.getAttributeValue(i);
                            elt.devc_key = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("prop_numr")) {
                            elt.data__prop_numr = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("device_clsid")) {
                            elt.data__device_clsid = parser.getAttributeValue(i);
                        }
                    }
                } else if (currentNodeName.equals("displayItems")) {
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("animationMode")) {
                            final String animationMode = parser.getAttributeValue(i);
                            // Only the exact value activated turns animation on and any other
                            // value turns it off; without the attribute the field is left as it
                            // was.
                            if (animationMode.equals("activated")) {
                                elt.isPainterAnimated = true;
                            } else {
                                elt.isPainterAnimated = false;
                            }
                        }
                    }
                } else if (currentNodeName.equals("values")) {
                    // Each values element empties the list, so only the value entries after the
                    // last values tag remain.
                    elt.values.clear();
                } else if (currentNodeName.equals("value")) {
                    attributesCount = parser.getAttributeCount();
                    final WidgetDescriptor.WidgetBaseViewBag.PainterValue value = new WidgetDescriptor.WidgetBaseViewBag.PainterValue();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("id")) {
                            value.id = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("name")) {
                            value.name = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("op")) {
                            // Enum valueOf is case-sensitive and throws IllegalArgumentException
                            // for a name matching no constant, which makes readList drop the whole
                            // widget.
                            value.operation = Operation.valueOf(parser.getAttributeValue(i));
                        }
                    }
                    // A value lacking id or op is left out of the list.
                    if (value.id != null && value.operation != null) elt.values.add(value);
                } else if (currentNodeName.equals("input")) {
                    // Inputs go to the last value in the list. When the value just read was left
                    // out for lacking id or op, its inputs land on the previous value, and with an
                    // empty list they are ignored.
                    if (elt.values.size() > 0) {
                        attributesCount = parser.getAttributeCount();
                        final WidgetDescriptor.WidgetBaseViewBag.PainterValue value = elt.values.get(elt.values.size() - 1);
                        for (int i = 0; i < attributesCount; i++) {
                            if (parser.getAttributeName(i).equals("key")) {
                                value.inputs.add(parser.getAttributeValue(i));
                            }
                        }
                    }
                } else if (currentNodeName.equals("web")) {
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("url")) {
                            elt.url = parser.getAttributeValue(i);
                        }
                    }
                } else if (currentNodeName.equals("text")) {
                    // Every text element adds a new entry, and later condition and content
                    // elements update it because they always index the last item of the list.
                    final WidgetDescriptor.WidgetBaseViewBag.PainterText painterText = new WidgetDescriptor.WidgetBaseViewBag.PainterText();
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("formatter")) {
                            painterText.formatter = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("conditionOn")) {
                            painterText.conditionOn = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("prefix")) {
                            painterText.prefix = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("suffix")) {
                            painterText.suffix = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("showValue")) {
                            // Boolean.parseBoolean gives true only for the word true in any letter
                            // case; every other value gives false.
                            painterText.showValue = Boolean.parseBoolean(parser.getAttributeValue(i));
                        }
                    }
                    elt.painterText.add(painterText);
                    textSwitch = true;
                } else if (textSwitch && currentNodeName.equals("condition")) {
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("type")) {
                            elt.painterText.get(elt.painterText.size() - 1).type = EnumHelper.<WidgetCondition>getEnumFromString(WidgetCondition.class, parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("value")) {
                            elt.painterText.get(elt.painterText.size() - 1).conditionValue = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("additionalValue")) {
                            elt.painterText.get(elt.painterText.size() - 1).additionalValue = parser.getAttributeValue(i);
                        }
                    }
                } else if (currentNodeName.equals("area")) {
                    final Area area = new Area();
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("column")) {
                            // Integer.parseInt throws NumberFormatException on non-numeric text
                            // such as 2.5, which drops the widget in readList.
                            area.setColumn(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("row")) {
                            area.setRow(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("color")) {
                            // Only the key is kept here; the Color object is attached after the
                            // loop ends.
                            area.setColorKey(parser.getAttributeValue(i));
                        }
                    }
                    // Areas are appended in document order.
                    elt.areas.areas.add(area);
                } else if (currentNodeName.equals("color")) {
                    final Color color = new Color();
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("key")) {
                            color.setKey(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("click")) {
                            color.setClick(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("clickIterative")) {
                            color.setClickIterative(Boolean.parseBoolean(parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("clickDelay")) {
                            color.setClickDelay(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("clickDuration")) {
                            color.setClickDuration(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("longPush")) {
                            color.setLongPush(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("moveUp")) {
                            color.setMoveUp(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("moveDown")) {
                            color.setMoveDown(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("moveLeft")) {
                            color.setMoveLeft(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("moveRight")) {
                            color.setMoveRight(parser.getAttributeValue(i));
                        }
                    }
                    // Colors are kept even when no area names their key.
                    elt.colors.add(color);
                } else if (currentNodeName.equals("areas")) {
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("columnCount")) {
                            // The counts are stored as given; nothing here checks them against the
                            // row and column values of the areas.
                            elt.areas.columnCount = Integer.parseInt(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("rowCount")) {
                            elt.areas.rowCount = Integer.parseInt(parser.getAttributeValue(i));
                        }
                    }
                } else if (currentNodeName.equals("picture")) {
                    final WidgetDescriptor.WidgetBaseViewBag.PainterPicture painterPicture = new WidgetDescriptor.WidgetBaseViewBag.PainterPicture();
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("key")) {
                            painterPicture.key = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("conditionOn")) {
                            painterPicture.conditionOn = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("animationDelay")) {
                            // Must be an integer; a non-numeric delay throws and drops the widget.
                            painterPicture.animationDelay = Integer.parseInt(parser.getAttributeValue(i));
                        }
                    }
                    // Condition elements that follow while pictureSwitch is set modify this entry.
                    elt.pictures.add(painterPicture);
                    pictureSwitch = true;
                } else if (pictureSwitch && currentNodeName.equals("condition")) {
                    // Always targets the most recently added picture.
                    final WidgetDescriptor.WidgetBaseViewBag.PainterPicture painterPicture = elt.pictures.get(elt.pictures.size() - 1);
                    attributesCount = parser.getAttributeCount();
                    for (int i = 0; i < attributesCount; i++) {
                        if (parser.getAttributeName(i).equals("type")) {
                            painterPicture.type = EnumHelper.<WidgetCondition>getEnumFromString(WidgetCondition.class, parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("value")) {
                            painterPicture.value = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("additionalValue")) {
                            painterPicture.additionalValue = parser.getAttributeValue(i);
                        }
                    }
                }
            }

            // Whitespace-only text between tags is skipped, so indentation never overwrites a
            // field. By this point currentNodeName holds at least widget, set on the first pass by
            // the widget start tag.
            if (parser.getEventType() == XmlPullParser.TEXT && currentNodeName != null && !parser.isWhitespace()) {
                if (currentNodeName.equals("x")) {
                    // x, y, minimum, maximum and step are parsed as floats, while width, height
                    // and the other numeric fields are ints; for example, width text 12.5 throws
                    // NumberFormatException.
                    elt.x = Float.parseFloat(parser.getText());
                } else if (currentNodeName.equals("y")) {
                    elt.y = Float.parseFloat(parser.getText());
                } else if (currentNodeName.equals("width")) {
                    elt.width = Integer.parseInt(parser.getText());
                } else if (currentNodeName.equals("height")) {
                    elt.height = Integer.parseInt(parser.getText());
                } else if (currentNodeName.equals("picture_key_on")) {
                    elt.picture_key_on = parser.getText();
                } else if (currentNodeName.equals("picture_key_off")) {
                    elt.picture_key_off = parser.getText();
                } else if (currentNodeName.equals("widget_medialist_key")) {
                    elt.widget_medialist_key = parser.getText();
                } else if (currentNodeName.equals("widget_medialist_index")) {
                    // The parsed number is stored boxed as an Integer.
                    elt.widget_medialist_index = (parser.getText() == null ? null : Integer.parseInt(parser.getText()));
                } else if (currentNodeName.equals("customColor1")) {
                    elt.customColor1 = 0xFF000000;
                    // The first two characters of the text are dropped whatever they are, and the
                    // rest is read as hex and forced opaque. For example "0x3366CC" gives 0x3366CC
                    // | 0xFF000000 = 0xFF3366CC. Eight hex digits, such as "0xFF112233", are read
                    // through a long, so values above 7FFFFFFF keep their low 32 bits. The same
                    // rule holds for the other customColor fields and sliderCursorColor.
                    elt.customColor1 |= (int) Long.parseLong(parser.getText().substring(2), 16);
                } else if (currentNodeName.equals("customColor2")) {
                    elt.customColor2 = 0xFF000000;
                    elt.customColor2 |= (int) Long.parseLong(parser.getText().substring(2), 16);
                } else if (currentNodeName.equals("customColor3")) {
                    elt.customColor3 = 0xFF000000;
                    elt.customColor3 |= (int) Long.parseLong(parser.getText().substring(2), 16);
                } else if (currentNodeName.equals("customColor4")) {
                    elt.customColor4 = 0xFF000000;
                    elt.customColor4 |= (int) Long.parseLong(parser.getText().substring(2), 16);
                } else if (currentNodeName.equals("customColor5")) {
                    elt.customColor5 = 0xFF000000;
                    elt.customColor5 |= (int) Long.parseLong(parser.getText().substring(2), 16);
                } else if (currentNodeName.equals("customNumberParam1")) {
                    // The custom number and alpha parameters are stored as parsed, with no range
                    // check.
                    elt.customNumberParam1 = Integer.parseInt(parser.getText());
                } else if (currentNodeName.equals("customNumberParam2")) {
                    elt.customNumberParam2 = Integer.parseInt(parser.getText());
                } else if (currentNodeName.equals("customAlpha1")) {
                    elt.customAlpha1 = Integer.parseInt(parser.getText());
                } else if (currentNodeName.equals("customAlpha2")) {
                    elt.customAlpha2 = Integer.parseInt(parser.getText());
                } else if (currentNodeName.equals("customStringParam1")) {
                    elt.customStringParam1 = parser.getText();
                } else if (currentNodeName.equals("customStringParam2")) {
                    elt.customStringParam2 = parser.getText();
                } else if (currentNodeName.equals("customStringParam3")) {
                    elt.customStringParam3 = parser.getText();
                } else if (currentNodeName.equals("sliderCursorParam")) {
                    // Like the other boolean texts, only true in any letter case gives true.
                    elt.sliderCursorParam = Boolean.parseBoolean(parser.getText());
                } else if (currentNodeName.equals("sliderCursorColor")) {
                    elt.sliderCursorColor = 0xFF000000;
                    // The value is forced opaque in the same way as the custom colors.
                    elt.sliderCursorColor |= (int) Long.parseLong(parser.getText().substring(2), 16);
                } else if (currentNodeName.equals("sliderCursorSize")) {
                    elt.sliderCursorSize = Integer.parseInt(parser.getText());
                } else if (currentNodeName.equals("sliderTap")) {
                    elt.sliderTap = Boolean.parseBoolean(parser.getText());
                } else if (currentNodeName.equals("minimum")) {
                    elt.minimum = Float.parseFloat(parser.getText());
                } else if (currentNodeName.equals("maximum")) {
                    elt.maximum = Float.parseFloat(parser.getText());
                } else if (currentNodeName.equals("step")) {
                    elt.step = Float.parseFloat(parser.getText());
                } else if (currentNodeName.equals("type")) {
                    // The raw text is stored as the type, with no mapping.
                    elt.type = parser.getText();
                } else if (currentNodeName.equals("devc_key")) {
                    // Only non-empty text replaces devc_key, which the target_key attribute of
                    // data may already have set.
                    if (!TextUtils.isEmpty(parser.getText())) {
                        elt.devc_key = parser.getText();
                    }
                } else if (textSwitch && currentNodeName.equals("content")) {
                    // Honoured only inside a text element; a content element elsewhere falls
                    // through the remaining branches, matches none and is ignored.
                    elt.painterText.get(elt.painterText.size() - 1).content = parser.getText();
                } else if (currentNodeName.equals("camera_key")) {
                    elt.camera_key = parser.getText();
                } else if (currentNodeName.equals("room_key")) {
                    elt.room_key = parser.getText();
                } else if (currentNodeName.equals("index")) {
                    // index, granularity, the dates and the chart fields are kept as raw strings
                    // and parsed nowhere in this method.
                    elt.index = parser.getText();
                } else if (currentNodeName.equals("granularity")) {
                    elt.granularity = parser.getText();
                } else if (currentNodeName.equals("last24h")) {
                    // Becomes true only for the word true in any letter case.
                    elt.last24h = Boolean.parseBoolean(parser.getText());
                } else if (currentNodeName.equals("startDate")) {
                    elt.startDate = parser.getText();
                } else if (currentNodeName.equals("endDate")) {
                    elt.endDate = parser.getText();
                } else if (currentNodeName.equals("chartLineType")) {
                    elt.chartLineType = parser.getText();
                } else if (currentNodeName.equals("chartType")) {
                    elt.chartType = parser.getText();
                } else if (currentNodeName.equals("widget_clsid")) {
                    final String clsid = parser.getText();
                    // The comparison ignores case. The three painter identifiers all map to
                    // painter, and an identifier not listed leaves widgetName unchanged.
                    if (clsid.equalsIgnoreCase("CLSID-WIDGET-PAINTER")) {
                        elt.widgetName = "painter";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-PAINTER-BUTTON")) {
                        elt.widgetName = "painter";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-PAINTER-LABEL")) {
                        elt.widgetName = "painter";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-LIST-DSGN1")) {
                        elt.widgetName = "medialist";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-PICTURE-DSGN1")) {
                        elt.widgetName = "mediapicture";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-TRACKBAR-DSGN1")) {
                        elt.widgetName = "mediatrackbar";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-VOLUME-DSGN1")) {
                        elt.widgetName = "mediavolume";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-MEDIA-ACTION-SWITCH-DSGN1")) {
                        elt.widgetName = "mediaswitch";
                    } else if (clsid.equalsIgnoreCase("CLSID-WIDGET-SLIDER")) {
                        elt.widgetName = "slider";
                    }
                }
            }
            // Advancing at the end of the pass means the loop condition tests the next event
            // before any branch runs, so the method returns while still positioned on the closing
            // widget tag.
            parser.next();
        }

        // Link each area to the color whose key it references
        for (Area area : elt.areas.areas) {
            // Scans the colors for every area, and the first color with an equal key wins. An area
            // with no matching key keeps whatever color it already held.
            for (Color color : elt.colors) {
                // getColorKey is called on every area, including areas whose element had no color
                // attribute.
                if (area.getColorKey().equals(color.getKey())) {
                    area.setColor(color);
                    break;
                }
            }
        }

        // The returned bag has been fully linked, so callers can read area colors directly.
        return elt;
    }
}
