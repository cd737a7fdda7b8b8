/*
 * Builds one WidgetDescriptor from an XML pull stream: readElement skips to the first start tag
 * and hands the parser to read, which consumes the rest of the events up to the end of the
 * document. read tracks whether it is inside an inputs, outputs or action element. It sends each
 * child tag's text to the matching WidgetInput, WidgetOutput or Action, or to the descriptor
 * itself, so the same tag name (name, page_key, target_key) can set different objects depending on
 * where it appears. Section objects are created on their opening tag and joined to the descriptor
 * on their closing tag, with an action attached to the current output.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import android.text.TextUtils;

import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.WidgetOutput;

import java.io.IOException;

import model.action.ActionTargetTypeEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetWidgetDescriptorOptimizedParser extends SingleReturnParser<WidgetDescriptor> {

    /**
     * next() runs before the first test, so the event the parser sits on at entry is never
     * examined; the first START_TAG after it is passed to read. Null is returned only when
     * END_DOCUMENT comes before any start tag.
     */
    @Override
    public WidgetDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                return read(parser);
            }
        }
        return null;
    }

    /**
     * Expects the parser on a start tag, normally the root; that tag is dispatched like any child,
     * so its name matters only if it matches a section or field. The loop ends only at
     * END_DOCUMENT, so the parser is fully consumed when this returns.
     */
    @Override
    public WidgetDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Working objects for the open sections; each is replaced by a new instance when its
        // opening tag appears and reaches the descriptor only on its closing tag or, for the
        // action, on its type tag.
        WidgetInput rInput = null;
        WidgetOutput rOutput = null;
        Action rAction = null;
        // Position flags that select which chain below handles a child tag, so a tag inside inputs
        // never reaches the widget-level fields even if its name matches one of them.
        boolean inInputs = false;
        boolean inOutputs = false;
        boolean inAction = false;
        WidgetDescriptor rWidgetDescriptor = new WidgetDescriptor();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagname = parser.getName();
                // Moves to the element's content so getText below reads its text. This branch does
                // not advance again, and the next pass sees whatever event this call reached: a
                // text event, a nested start tag, or, for an element without text, its own end
                // tag.
                parser.next();

                // Each inputs or outputs opening tag, matched case-insensitively, starts a new
                // object, so several inputs elements produce several entries in the descriptor's
                // input list.
                if (tagname.equalsIgnoreCase("inputs")) {
                    inInputs = true;
                    rInput = new WidgetInput();
                } else if (tagname.equalsIgnoreCase("outputs")) {
                    inOutputs = true;
                    rOutput = new WidgetOutput();
                } else if (inOutputs && tagname.equalsIgnoreCase("action")) {
                    inAction = true;
                    rAction = new Action();
                } else if (inInputs) {

                    if (tagname.equals("devc_clsid")) {
                        rInput.setDeviceCLSID(parser.getText());
                    } else if (tagname.equals("target_key")) {
                        rInput.setTargetKey(parser.getText());
                    } else if (tagname.equals("target_label")) {
                        rInput.setTargetLabel(parser.getText());
                    } else if (tagname.equals("input_key")) {
                        rInput.setInputKey(parser.getText());
                    } else if (tagname.equals("name")) {
                        rInput.setName(parser.getText());
                    } else if (tagname.equals("page_key")) {
                        rInput.setPageKey(parser.getText());
                    } else if (tagname.equals("project_key")) {
                        rInput.setProjectKey(parser.getText());
                    } else if (tagname.equals("prop_numr")) {
                        // prop_numr must be decimal text, or parseInt throws
                        // NumberFormatException.
                        rInput.setPropertyNumber(Integer.parseInt(parser.getText()));
                    } else if (tagname.equals("site_key")) {
                        rInput.setSiteKey(parser.getText());
                    } else if (tagname.equals("state_clsid")) {
                        rInput.setStateCLSID(parser.getText());
                    } else if (tagname.equals("state_label")) {
                        rInput.setStateLabel(parser.getText());
                    } else if (tagname.equals("widget_key")) {
                        rInput.setWidgetKey(parser.getText());
                    } else if (tagname.equalsIgnoreCase("target_type")) {
                        // The text must equal an ActionTargetTypeEnum constant name exactly,
                        // letter case included, because valueOf throws IllegalArgumentException
                        // for anything else.
                        rInput.setTargetType(ActionTargetTypeEnum.valueOf(parser.getText()));
                    }

                } else if (inOutputs) {

                    // While an action is open its fields win, so shared names such as target_key
                    // and target_type set the Action rather than the output; the action's
                    // target_type is kept as plain text, not converted to the enum.
                    if (inAction) {

                        if (tagname.equals("action_clsid")) {
                            rAction.setAction_clsid(parser.getText());
                        } else if (tagname.equals("data")) {
                            rAction.setData(parser.getText());
                        } else if (tagname.equals("descriptor")) {
                            rAction.setDescriptor(parser.getText());
                        } else if (tagname.equals("ir")) {
                            // parseBoolean yields true only for "true" in any letter case; any
                            // other text, or null, gives false.
                            rAction.setIr(Boolean.parseBoolean(parser.getText()));
                        } else if (tagname.equals("label")) {
                            rAction.setLabel(parser.getText());
                        } else if (tagname.equals("prop_clsid")) {
                            rAction.setProp_clsid_cdata(parser.getText());
                        } else if (tagname.equals("target_clsid")) {
                            rAction.setTargetCLSID(parser.getText());
                        } else if (tagname.equals("target_key")) {
                            rAction.setTargetKey(parser.getText());
                        } else if (tagname.equals("target_prop_numr")) {
                            rAction.setTargetPropertyNumber(Integer.parseInt(parser.getText()));
                        } else if (tagname.equals("target_type")) {
                            rAction.setTargetType(parser.getText());
                        } else if (tagname.equals("type")) {
                            // type is handled as the action's last field: the action is attached
                            // and closed here. Any action children that follow it are matched
                            // against output fields, and the later closing action tag finds
                            // inAction false and does nothing.
                            rAction.setType(parser.getText());
                            inAction = false;
                            rOutput.setAction(rAction);
                        }

                    } else {

                        if (tagname.equals("action_key")) {
                            rOutput.setActionKey(parser.getText());
                        } else if (tagname.equals("delay")) {
                            rOutput.setDelay(Integer.parseInt(parser.getText()));
                        } else if (tagname.equals("name")) {
                            rOutput.setName(parser.getText());
                        } else if (tagname.equals("output_key")) {
                            rOutput.setOutputKey(parser.getText());
                        } else if (tagname.equals("page_key")) {
                            rOutput.setPageKey(parser.getText());
                        } else if (tagname.equals("parameters") && !TextUtils.isEmpty(parser.getText())) {
                            rOutput.setParameters(parser.getText());
                        } else if (tagname.equals("project_key")) {
                            rOutput.setProjectKey(parser.getText());
                        } else if (tagname.equals("site_key")) {
                            rOutput.setSiteKey(parser.getText());
                        } else if (tagname.equals("widget_key")) {
                            rOutput.setWidgetKey(parser.getText());
                        }
                    }

                } else if (tagname.equals("anchored")) {
                    rWidgetDescriptor.setAnchored(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("background_alpha")) {
                    rWidgetDescriptor.setBackgroundAlpha(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("picture_alpha")) {
                    rWidgetDescriptor.setPictureAlpha(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("background_color")) {
                    // -1 is stored when the text is null or empty, so an absent colour gets a
                    // fixed value instead of a parse error.
                    int backgroundColor = -1;
                    if (!TextUtils.isEmpty(parser.getText())) {
                        // The first two characters are dropped and the rest is read as hex, e.g.
                        // "0xFF8000" becomes "FF8000", which is 16744448. Digits above 7FFFFFFF do
                        // not fit an int and make parseInt throw.
                        backgroundColor = Integer.parseInt(parser.getText().substring(2), 16);
                    }
                    rWidgetDescriptor.setBackgroundColor(backgroundColor);
                } else if (tagname.equals("background_color2")) {
                    int backgroundColor2 = -1;
                    if (!TextUtils.isEmpty(parser.getText())) {
                        backgroundColor2 = Integer.parseInt(parser.getText().substring(2), 16);
                    }
                    rWidgetDescriptor.setBackgroundColor2(backgroundColor2);
                } else if (tagname.equals("corner_radius")) {
                    rWidgetDescriptor.setCornerRadius(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("gradient")) {
                    rWidgetDescriptor.setGradient(Boolean.parseBoolean(parser.getText()));
                } else if (tagname.equals("gradient_angle")) {
                    rWidgetDescriptor.setGradientAngle(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("border_color")) {
                    // There is no empty check here or for text_color: the text needs two leading
                    // characters followed by hex digits, or substring or parseInt throws.
                    rWidgetDescriptor.setBorderColor(Integer.parseInt(parser.getText().substring(2), 16));
                } else if (tagname.equals("border_width")) {
                    rWidgetDescriptor.setBorderWidth(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("coord_x")) {
                    rWidgetDescriptor.setX(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("coord_y")) {
                    rWidgetDescriptor.setY(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("dim_h")) {
                    rWidgetDescriptor.setHeight(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("dim_w")) {
                    rWidgetDescriptor.setWidth(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("effect")) {
                    rWidgetDescriptor.setShowPressing(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("enbl")) {
                    rWidgetDescriptor.setEnable(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("font_family")) {
                    rWidgetDescriptor.setFontFamily(parser.getText());
                } else if (tagname.equals("font_size")) {
                    rWidgetDescriptor.setFontSize(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("labl")) {
                    rWidgetDescriptor.setLabel(parser.getText());
                } else if (tagname.equals("linked")) {
                    rWidgetDescriptor.setLinked(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("order_view")) {
                    rWidgetDescriptor.setOrderView(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("padding")) {
                    rWidgetDescriptor.setPadding(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("page_key")) {
                    rWidgetDescriptor.setPageKey(parser.getText());
                } else if (tagname.equals("parameters")) {
                    rWidgetDescriptor.setParameters2(parser.getText());
                } else if (tagname.equals("project_key")) {
                    rWidgetDescriptor.setProjectKey(parser.getText());
                } else if (tagname.equals("rotation")) {
                    rWidgetDescriptor.setRotation(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("scale_mode")) {
                    rWidgetDescriptor.setScaleMode(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("shadow")) {
                    rWidgetDescriptor.setShadow(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("shadow_distance")) {
                    // shadow_distance is read as a float; the other numeric widget fields are
                    // ints.
                    rWidgetDescriptor.setShadowDistance(Float.parseFloat(parser.getText()));
                } else if (tagname.equals("site_key")) {
                    rWidgetDescriptor.setSiteKey(parser.getText());
                } else if (tagname.equals("text_align")) {
                    rWidgetDescriptor.setTextAlign(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("text_color")) {
                    rWidgetDescriptor.setTextColor(Integer.parseInt(parser.getText().substring(2), 16));
                } else if (tagname.equals("vsbl")) {
                    rWidgetDescriptor.setVisible(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("widget_clsid")) {
                    rWidgetDescriptor.setWidgetCLSID(parser.getText());
                } else if (tagname.equals("widget_key")) {
                    rWidgetDescriptor.setWidgetKey(parser.getText());
                }
            } else {
                // Text events have a null name and pass through. Closing tags are tested innermost
                // first, so a closing action attaches its action (when no type tag already did)
                // before its outputs element closes.
                if ((inAction) && (parser.getName() != null) && (parser.getName().equalsIgnoreCase("action"))) {
                    inAction = false;
                    rOutput.setAction(rAction);
                } else if ((inOutputs) && (parser.getName() != null) && (parser.getName().equalsIgnoreCase("outputs"))) {
                    inOutputs = false;
                    // The output joins the list only here, once, with any action already attached.
                    rWidgetDescriptor.getOutputs().add(rOutput);
                } else if ((inInputs) && (parser.getName() != null) && (parser.getName().equalsIgnoreCase("inputs"))) {
                    inInputs = false;
                    rWidgetDescriptor.getInputs().add(rInput);
                }
                // Only this branch advances past non-start events; the start branch relies on its
                // own earlier next().
                parser.next();
            }
        }

        return rWidgetDescriptor;
    }
}
