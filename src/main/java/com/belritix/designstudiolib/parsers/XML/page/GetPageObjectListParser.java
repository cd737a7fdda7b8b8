/*
 * Builds one Page from the child elements of a return element, mapping each known tag's text onto
 * a Page setter. readElement walks the events until the return end tag; on each start tag it
 * records the name, steps once onto the content, and converts that text to the type the setter
 * needs. The Context given at construction is used only for the height and width setters, and
 * unknown tags are skipped.
 */
package com.belritix.designstudiolib.parsers.XML.page;

import android.content.Context;

import com.belritix.model.page.Page;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetPageObjectListParser extends MultipleReturnParser<Page> {

    /**
     * Passed through to setHeight and setWidth, the only setters here that take it.
     */
    private Context context;

    public GetPageObjectListParser(Context context) {
        this.context = context;
    }

    @Override
    public Page readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        Page page = new Page();
        // Runs until an end tag named return, matched in any case; nested children are visited in
        // document order too.
        while(parser.getEventType() != parser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if (parser.getEventType() != parser.START_TAG) {
                parser.next();
            }
            else {
                String tag_name = parser.getName();
                // Steps onto the element's content so getText below returns its text; the loop's
                // next pass then sees a non-start event and advances past it. For an empty element
                // the parser is on its end tag instead.
                parser.next();

                // Each apply_page_list element adds one more key, so repeated tags accumulate
                // instead of overwriting.
                if (tag_name.equals("apply_page_list")) {
                    String key = parser.getText();
                    page.addStaticPageApplyKey(key);
                } else if (tag_name.equals("coord_x")) {
                    // Integer.parseInt throws NumberFormatException for text that is not a plain
                    // decimal integer, which ends the whole read.
                    page.setX(Integer.parseInt(parser.getText()));
                } else if (tag_name.equals("coord_y")) {
                    page.setY(Integer.parseInt(parser.getText()));
                } else if (tag_name.equals("default")) {
                    // Boolean.parseBoolean yields true only for "true" in any case; "1", "yes" or
                    // anything else gives false.
                    page.setDefault(Boolean.parseBoolean(parser.getText()));
                } else if (tag_name.equals("devc_clsid")) {
                    page.setDeviceCLSID(parser.getText());
                } else if (tag_name.equals("device_key")) {
                    page.setDeviceKey(parser.getText());
                } else if (tag_name.equals("dim_h")) {
                    page.setHeight(context, Integer.parseInt(parser.getText()));
                } else if (tag_name.equals("dim_w")) {
                    page.setWidth(context,Integer.parseInt(parser.getText()));
                } else if (tag_name.equals("dsbl")) {
                    page.setDisabled(Boolean.parseBoolean(parser.getText()));
                } else if (tag_name.equals("hide_background")) {
                    // Unlike the Boolean.parseBoolean fields, this flag is true only for the text
                    // "1", so "true" here gives false.
                    page.setHideBackground("1".equalsIgnoreCase(parser.getText()));
                } else if (tag_name.equals("isStatic")) {
                    page.setStatic("true".equalsIgnoreCase(parser.getText()));
                } else if (tag_name.equals("label")) {
                    page.setLabel(parser.getText());
                } else if (tag_name.equals("main")) {
                    page.setMain(Boolean.parseBoolean(parser.getText()));
                } else if (tag_name.equals("label")) {
                    page.setLabel(parser.getText());
                } else if (tag_name.equals("order_view")) {
                    page.setOrderView(Integer.parseInt(parser.getText()));
                } else if (tag_name.equals("page_clsid")) {
                    page.setPageCLSID(parser.getText());
                } else if (tag_name.equals("page_key")) {
                    page.setPageKey(parser.getText());
                } else if (tag_name.equals("parameters")) {
                    page.setParameters(parser.getText());
                } else if (tag_name.equals("parent_key")) {
                    page.setParentKey(parser.getText());
                } else if (tag_name.equals("picture_key")) {
                    page.setPictureKey(parser.getText());
                } else if (tag_name.equals("project_key")){
                    page.setProjectKey(parser.getText());
                }
                else if (tag_name.equals("remote_control")){
                    page.setRemoteControl(Boolean.parseBoolean(parser.getText()));
                }
                else if (tag_name.equals("resume")){
                    page.setResume(parser.getText());
                }
                else if (tag_name.equals("room_key")){
                    page.setRoomKey(parser.getText());
                }
                else if (tag_name.equals("site_key")){
                    page.setSiteKey(parser.getText());
                }
                else if (tag_name.equals("vsbl")) {
                    page.setVisible(Boolean.parseBoolean(parser.getText()));
                }
                else if (tag_name.equals("widget_panel_enbl")) {
                    page.setWidgetPanelEnabled(Boolean.parseBoolean(parser.getText()));
                }

            }
        }

        return page;
    }
}
