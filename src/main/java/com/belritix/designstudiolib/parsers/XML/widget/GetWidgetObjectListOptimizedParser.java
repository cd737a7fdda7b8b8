/*
 * Reads a single WidgetDescriptor out of a list response: each readElement call walks events until
 * it steps onto a closing return tag, then returns what it built. Three flags mark whether the
 * current tag is inside inputs, outputs or an action. They steer each child's text into a
 * WidgetInput, WidgetOutput or Action, or into the descriptor, so tags such as name or target_key
 * set different objects depending on where they appear. Section objects are created on their
 * opening tags and added to the descriptor's lists when their closing tags are seen. Non-start
 * events are stepped past at the top of the loop, and end tags are checked only after that step.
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

import ws.MultipleReturnParser;

public class GetWidgetObjectListOptimizedParser extends MultipleReturnParser<WidgetDescriptor> {

    /**
     * A fresh descriptor and fresh flags on every call keep one list element's state out of the
     * next.
     */
    @Override
    public WidgetDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        WidgetDescriptor rWidgetDescriptor = new WidgetDescriptor();

        WidgetInput rInput = null;
        WidgetOutput rOutput = null;
        Action rAction = null;
        boolean inInputs = false;
        boolean inOutputs = false;
        boolean inAction = false;

        // The loop has no exit other than stepping onto the closing return tag, or an exception.
        // The && order matters: next() runs only when the current event is not a start tag, and
        // getName is read only on an END_TAG. The body then looks at the new event, so the event a
        // pass began on is never passed to the end-tag checks. Trace for <name>x</name>: the start
        // branch moves to the text; the next pass steps onto </name>, which the checks ignore; the
        // pass after steps past it.
        while (true) {
            // Non-start events are skipped first; the closing return tag ends the element
            if (parser.getEventType() != XmlPullParser.START_TAG && parser.next() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return")) {
                return rWidgetDescriptor;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagname = parser.getName();
                // Moves into the element's content; this branch never advances again, leaving the
                // next pass's top condition to step past the content.
                parser.next();

                if (tagname.equalsIgnoreCase("inputs")) {
                    inInputs = true;
                    rInput = new WidgetInput();
                    // An empty inputs element puts the parser straight onto its END_TAG, which the
                    // next pass's top step would skip before any end-tag check, so the input is
                    // closed and added here. For example, <inputs/> adds one WidgetInput with no
                    // fields set.
                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                        inInputs = false;
                        rWidgetDescriptor.getInputs().add(rInput);
                    }
                } else if (tagname.equalsIgnoreCase("outputs")) {
                    inOutputs = true;
                    rOutput = new WidgetOutput();
                    // Same reasoning for an empty outputs element, which is added without an
                    // action.
                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                        inOutputs = false;
                        rWidgetDescriptor.getOutputs().add(rOutput);
                    }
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
                        // letter case included, since valueOf throws IllegalArgumentException
                        // otherwise.
                        rInput.setTargetType(ActionTargetTypeEnum.valueOf(parser.getText()));
                    }
                } else {
                    if (inOutputs) {
                        // While an action is open its fields take priority, so shared names such
                        // as target_key and target_type set the Action; here target_type stays raw
                        // text instead of the enum used for inputs.
                        if (inAction) {

                            if (tagname.equals("action_clsid")) {
                                rAction.setAction_clsid(parser.getText());
                            } else if (tagname.equals("data")) {
                                rAction.setData(parser.getText());
                            } else if (tagname.equals("descriptor")) {
                                rAction.setDescriptor(parser.getText());
                            } else if (tagname.equals("ir")) {
                                // parseBoolean gives true only for "true" in any letter case;
                                // anything else, including null, gives false.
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
                                rAction.setType(parser.getText());
                                // type closes the action early: it is attached now, so later
                                // action children fall into the output chain, and the closing
                                // action tag then finds inAction false.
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
                        // -1 stands for no colour when the text is null or empty, so nothing is
                        // parsed.
                        int backgroundColor = -1;
                        if (!TextUtils.isEmpty(parser.getText())) {
                            // The first two characters are dropped and the rest is read as hex:
                            // "0x00FF00" becomes "00FF00", which is 65280. Values above 7FFFFFFF
                            // do not fit an int and throw.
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
                        // There is no empty check here or for text_color, so the text must have
                        // two leading characters followed by hex digits, or substring or parseInt
                        // throws.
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
                        // Widget-level parameters are stored even when null or empty.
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
                        // Parsed as a float, unlike the int widget fields around it.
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
                }
            } else {
                // Only events reached by the top-of-loop step arrive here; text events have a null
                // name and pass through. Closing tags are tested innermost first: action, then
                // outputs, then inputs. There is no next() here, because the top condition of the
                // next pass does the stepping.
                if ((inAction) && (parser.getName() != null) && (parser.getName().equalsIgnoreCase("action"))) {
                    inAction = false;
                    rOutput.setAction(rAction);
                } else if ((inOutputs) && (parser.getName() != null) && (parser.getName().equalsIgnoreCase("outputs"))) {
                    inOutputs = false;
                    // The output reaches the list only when its closing tag is stepped onto,
                    // carrying any action attached earlier.
                    rWidgetDescriptor.getOutputs().add(rOutput);
                } else if ((inInputs) && (parser.getName() != null) && (parser.getName().equalsIgnoreCase("inputs"))) {
                    inInputs = false;
                    rWidgetDescriptor.getInputs().add(rInput);
                }
            }
        }
    }

}
