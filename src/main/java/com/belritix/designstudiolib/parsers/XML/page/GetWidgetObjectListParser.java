/*
 * Parses a parameters XML document into a list of widget descriptors plus a page-wide height,
 * width and widget panel flag. readList scans the events to the end of the document, hands each
 * widget start tag to readElement, and, while inside a parameters element, stores height, width
 * and widget_panel_enabled in fields that the getters expose afterwards. readElement reads one
 * widget's child tags up to its closing widget tag and leaves the parser there, so readList
 * resumes with the next event.
 */
package com.belritix.designstudiolib.parsers.XML.page;

import android.graphics.Color;
import android.text.TextUtils;

import com.belritix.designstudiolib.model.WidgetDescriptor;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetWidgetObjectListParser extends MultipleReturnParser<WidgetDescriptor> {
    /**
     * Page-level values filled by readList; they are not reset between calls, so a second parse
     * without these tags keeps the earlier values.
     */
    private int height = 0;
    private int width = 0;
    private boolean widget_panel_enabled = true;

    @Override
    public ArrayList<WidgetDescriptor> readList(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<WidgetDescriptor> list = new ArrayList<WidgetDescriptor>(20);
        // True between a parameters start tag and its end tag; only then are height, width and
        // widget_panel_enabled taken as page values.
        boolean reading_parameters = false;

        while(parser.next() != XmlPullParser.END_DOCUMENT) {
            WidgetDescriptor test;

            if (parser.getEventType() == XmlPullParser.END_TAG) {
                if (parser.getName() != null) {
                    if (parser.getName().equals("parameters")) {
                        reading_parameters = false;
                    }
                }
            }

            // Everything but start tags is skipped once a parameters end tag has been handled
            // above.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }


            String tag_name = parser.getName();

            if (tag_name.equals("parameters")) {
                reading_parameters = true;
            } else if (tag_name.equals("widget")) {
                test = readElement(parser);
                list.add(test);
            } else if (reading_parameters) {
                // Moves onto the tag's text; an unparsable height or width makes Integer.parseInt
                // throw NumberFormatException.
                parser.next();

                if (tag_name.equals("height")) {
                    height = Integer.parseInt(parser.getText());
                } else if (tag_name.equals("width")) {
                    width = Integer.parseInt(parser.getText());
                } else if (tag_name.equals("widget_panel_enabled")) {
                    widget_panel_enabled = Boolean.parseBoolean(parser.getText());
                }
            }

        }

        return list;
    }

    /**
     * Read these only after readList has run; before that they return 0, 0 and true.
     */
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean getWidgetPanelEnabled() { return widget_panel_enabled; }

    @Override
    public WidgetDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        WidgetDescriptor widget = new WidgetDescriptor();
        widget.setTextColor(Color.WHITE); // default when the widget has no text_color tag

        // Holds the most recent start tag name; text events are applied to whichever tag was
        // opened last, starting with the widget tag itself.
        String tag_name = "";

        while(parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("widget"))
        {

            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                tag_name = parser.getName();
            }
            else if (parser.getEventType() == XmlPullParser.TEXT && tag_name != null && !(parser.isWhitespace()) && !parser.getText().equals("null"))
            {
                // Reached only for non-whitespace text other than the literal null, so tags
                // holding such text leave their fields at the descriptor's defaults.
                if (tag_name.equals("label"))
                {
                    widget.setLabel(parser.getText());
                }
                else if (tag_name.equals("x"))
                {

                    widget.setX(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("y"))
                {

                    widget.setY(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("width"))
                {

                    widget.setWidth(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("height"))
                {

                    widget.setHeight(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("background_alpha"))
                {

                    widget.setBackgroundAlpha(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("picture_alpha"))
                {

                    widget.setPictureAlpha(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("background_color"))
                {
                    // The first two characters are dropped and the rest read as hex with no alpha
                    // forced: "0x3366CC" gives 0x003366CC, and empty text gives 0xffffffff.
                    widget.setBackgroundColor(TextUtils.isEmpty(parser.getText()) ? 0xffffffff : Integer.parseInt(parser.getText().substring(2), 16));
                }
                else if (tag_name.equals("background_color2"))
                {
                    widget.setBackgroundColor2(TextUtils.isEmpty(parser.getText()) ? 0xffffffff : Integer.parseInt(parser.getText().substring(2), 16));

                }
                else if (tag_name.equals("corner_radius"))
                {

                    widget.setCornerRadius(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("gradient"))
                {

                    widget.setGradient(Boolean.parseBoolean(parser.getText()));
                }
                else if (tag_name.equals("gradient_angle"))
                {

                    widget.setGradientAngle(Integer.parseInt(parser.getText()));
                }
            }
            // A second chain over the same event: its tag names do not overlap the first chain's,
            // so each text event sets at most one field.
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                tag_name = parser.getName();
            }
            else if (parser.getEventType() == XmlPullParser.TEXT && tag_name != null && !(parser.isWhitespace()) && !parser.getText().equals("null"))
            {
                if (tag_name.equals("border_color"))
                {
                    // Parsed like the background colours but with no empty-text fallback.
                    widget.setBorderColor(Integer.parseInt(parser.getText().substring(2), 16));
                }
                else if (tag_name.equals("border_width"))
                {

                    widget.setBorderWidth(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("font_family"))
                {

                    widget.setFontFamily(parser.getText());
                }
                else if (tag_name.equals("font_size"))
                {

                    widget.setFontSize(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("rotation"))
                {

                    widget.setRotation(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("scale_mode"))
                {

                    widget.setScaleMode(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("shadow_distance"))
                {

                    widget.setShadowDistance(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("text_align"))
                {

                    widget.setTextAlign(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("text_color"))
                {
                    String colorStr = parser.getText();
                    // Text colour is forced opaque: "0x3366CC" becomes 0x3366CC ORed with
                    // 0xFF000000, giving 0xFF3366CC.
                    int color = 0xFF000000;
                    color |= Integer.parseInt(colorStr.substring(2), 16);

                    widget.setTextColor(color);
                }

            }

            // Advances once per pass; the loop ends with the parser on the widget end tag, which
            // readList's next call then moves past.
            parser.next();
        }


        return widget;
    }


}
