/*
 * Parses an action-type XML description: the name and android_scheme of its actionType tag, a list
 * of ActionParameterDescriptor from its parameter tags, and an ActivationValidator from its
 * disable block. readList makes one pass over the document and dispatches each of these tags.
 * readElement and readValidator each consume events up to their own closing tag, after which
 * readList advances past it. The name, scheme and validator are stored in fields as a side effect
 * of readList, so the getters reflect a document only after readList has run on it.
 */
package data.action.request;

import android.text.TextUtils;
import android.util.Log;

import helpers.EnumHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import model.action.ActionParameterDescriptor;
import model.action.validator.ActivationOperation;
import model.action.validator.ActivationValidator;
import model.state.DeviceStateEnum;
import model.state.GetterTypeEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class ActionParameterDescriptorParser extends MultipleReturnParser<ActionParameterDescriptor> implements Serializable {

    /**
     * Set by readList and never reset, so if the parser is reused, a second document lacking the
     * tag or attribute leaves the earlier values in place.
     */
    private String descriptorName = null;
    private String android_scheme = null;
    /**
     * Holds the result of the last disable block parsed; if readValidator throws, the assignment
     * is skipped and the previous value stays.
     */
    private ActivationValidator validator = null;

    public String getDescriptorName(){
        return descriptorName;
    }
    public String getAndroidScheme(){
        return android_scheme;
    }

    public ActivationValidator getValidator() {
        return validator;
    }

    @Override
    public ArrayList<ActionParameterDescriptor> readList(final XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<ActionParameterDescriptor> list = new ArrayList<ActionParameterDescriptor>();
        parser.next();
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG){
                String tagName = parser.getName();
                if(tagName.equals("actionType")){

                    int countAttribute = parser.getAttributeCount();
                    if(countAttribute >0) {
                        for (int i = 0; i < countAttribute; i++) {
                            if (parser.getAttributeName(i).equals("name")) {
                                // the name of the action type
                                descriptorName = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("android_scheme")) {
                                // the android scheme, ignored when empty or "null"
                                String value = parser.getAttributeValue(i);
                                // An empty value or the literal text "null" leaves any earlier
                                // scheme in place.
                                if(!TextUtils.isEmpty(value) && !value.equals("null")) {
                                    android_scheme = value;
                                }
                            }
                        }
                    }

                }else if(tagName.equals("parameter")) {
                    try {
                        // A parameter whose parsing throws, for example on an unknown type or a
                        // non-numeric min, is printed and left out of the list.
                        list.add(readElement(parser));
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(Error b){
                        b.printStackTrace();
                    }
                }else if (tagName.equals("disable")) {
                    try {
                        // Each disable block replaces the previous validator, so only the last one
                        // in the document is kept.
                        validator = readValidator(parser);
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(Error b){
                        b.printStackTrace();
                    }
                }

            }
            // A failure while advancing, such as malformed XML, ends the scan and returns the
            // parameters collected so far instead of throwing.
            try {
                parser.next();
            }catch(Exception e){
                e.printStackTrace();
                break;
            }
        }
        return list;
    }


    /**
     * Called with the parser on a parameter start tag; returns on the matching parameter end tag
     * or at the end of the document, leaving the parser on that event.
     */
    @Override
    public ActionParameterDescriptor readElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // We return a parameter data structure
        ActionParameterDescriptor action = new ActionParameterDescriptor();

        // Holds the name of the latest start tag. Text seen after a "value" start tag, up to its
        // end tag, goes into action.value.
        String value = "";
        while(parser.getEventType() != XmlPullParser.END_DOCUMENT && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("parameter"))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Every start tag overwrites value, so text is captured only while the most recent
                // start tag was value.
                value = parser.getName();
                // Example
                //<actionParameter key="4445" name="Source ID"><parameter component="int" label="source (1 à 8)" name="iNouvelle_Source" type="INTEGER" default="10" min="1" max="8"></parameter></actionParameter>
                if(parser.getName().equals("parameter")) {

                    // name and value are in the get attribute
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("name")) {
                            // the name of the attribute
                            action.name = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("component")) {
                            // the component used to edit the parameter
                            action.component = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("type")) {
                            // the type of the parameter
                            action.type = GetterTypeEnum.valueOf(parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("label")) {
                            // the label of the parameter
                            action.label = parser.getAttributeValue(i);
                        }else if (parser.getAttributeName(i).equals("default")) {
                            // the default value of the parameter
                            String str_default = parser.getAttributeValue(i);
                            // Empty or "null" defaults are skipped, so default_ keeps its prior
                            // value.
                            if(!TextUtils.isEmpty(str_default) && !str_default.equals("null")) {
                                action.default_ = str_default;
                            }
                        }else if (parser.getAttributeName(i).equals("min") && (action.type == GetterTypeEnum.DOUBLE || action.type == GetterTypeEnum.INTEGER || action.type == GetterTypeEnum.LONG)) {
                            // the minimum of a numeric parameter
                            String str_min = parser.getAttributeValue(i);
                            if(!TextUtils.isEmpty(str_min) && !str_min.equals("null")) {
                                // Float.parseFloat throws NumberFormatException on text such as
                                // "abc", which drops the whole parameter in readList.
                                action.min = Float.parseFloat(str_min);
                            }

                        }else if (parser.getAttributeName(i).equals("max") && (action.type == GetterTypeEnum.DOUBLE || action.type == GetterTypeEnum.INTEGER || action.type == GetterTypeEnum.LONG)) {
                            // the maximum of a numeric parameter
                            String str_max = parser.getAttributeValue(i);
                            if(!TextUtils.isEmpty(str_max) && !str_max.equals("null")) {
                                action.max = Float.parseFloat(str_max);
                            }

                        }
                    }

                }
            }else if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("value")) {
                // Closing value clears the marker, so later text, such as whitespace before the
                // parameter end tag, is not stored as the value.
                value = "";
            }else if (parser.getEventType() == XmlPullParser.TEXT && value.equals("value") ) {
                // The text is stored as is, with no trimming.
                action.value = parser.getText();
            }
            parser.next();
        }

        return action;
    }
    /**
     * Called with the parser on the disable start tag, whose operator attribute is read on the
     * first pass. Each state tag starts a new ActivationOperation with its clsid, and the text of
     * each value tag inside it is added in order. The operation joins the validator at the state
     * end tag. A state holding two value tags with texts 1 and 2 gives one operation with values 1
     * then 2. Returns at the disable end tag.
     */
    public ActivationValidator readValidator(final XmlPullParser parser) throws XmlPullParserException, IOException {
        ActivationValidator activationValidator = new ActivationValidator();
        String value = "";
        ActivationOperation activationOperation = null;
        boolean isValue = false;
        while(parser.getEventType() != XmlPullParser.END_DOCUMENT ) {
            if (parser.getEventType() == XmlPullParser.END_TAG){
                if (parser.getName().equals("disable")){
                    // end of construction of  validator
                    return activationValidator;
                }else if (parser.getName().equals("state")){
                    // we validate activation operation
                    if(activationOperation!=null){
                        activationValidator.addOperations(activationOperation);
                    }
                }else if(parser.getName().equals("value")){

                    // Clearing isValue at the value end tag keeps whitespace between value tags
                    // out of the operation's values.
                    isValue = false;
                }
            }
            if(parser.getEventType() == XmlPullParser.START_TAG) {
                value = parser.getName();
                if (parser.getName().equals("disable")) {
                    // name and value are in the get attribute
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("operator")) {
                            // the operator used to combine the states
                            activationValidator.setOperator(EnumHelper.getEnumFromString(ActivationValidator.Operator.class, parser.getAttributeValue(i)));
                        }
                    }
                } else if (value.equals("state")) {
                    activationOperation = new ActivationOperation();
                    // <state clsid="CZM_VAL_BTN_SEL_BAR1_ID_3_ST">
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("clsid")) {
                            // the clsid of the state
                            activationOperation.setClsidState(EnumHelper.getEnumFromString(DeviceStateEnum.class, parser.getAttributeValue(i)));
                        }
                    }
                } else if(value.equals("value")){
                    isValue = true;
                }
            }else if (parser.getEventType() == XmlPullParser.TEXT && isValue && value.equals("value") ) {
                // Value text met before any state tag has no operation to go to and is dropped.
                if(activationOperation!=null){
                    activationOperation.addValue(parser.getText());
                }
            }
            parser.next();
        }

        // Reached only when the document ends before a disable end tag, returning whatever was
        // built.
        return activationValidator;
    }

    /**
     * Writes the current event to the debug log under the LD_TAG tag. Text events are logged only
     * when they hold non-blank text; other events are logged as the event label plus the tag name
     * in angle brackets, with a slash for end tags.
     */
    private void logParser(XmlPullParser parser){
        try {
            if(parser.getEventType() == XmlPullParser.TEXT) {
                if (parser.getText()!=null && !TextUtils.isEmpty(parser.getText().trim())) {
                    // no need to have an empty line
                    Log.d("LD_TAG", "ACTION-PARSER " + getTypeLabel(parser.getEventType()) + " " + (TextUtils.isEmpty(parser.getText()) ? "" : parser.getText()));
                }
            }else{
                Log.d("LD_TAG", "ACTION-PARSER " + getTypeLabel(parser.getEventType()) + (parser.getEventType() == XmlPullParser.END_TAG ? " </": " <" )+parser.getName()+"> ");
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the XmlPullParser event constants, START_DOCUMENT as 0 through DOCDECL as 10, to their
     * names; any other number yields an empty string.
     */
    private String getTypeLabel(int eventType){
        switch (eventType){
            case 0:
                return "START_DOCUMENT";
            case 1:
                return "END_DOCUMENT";
            case 2:
                return "START_TAG";
            case 3:
                return "END_TAG";
            case 4:
                return "TEXT";
            case 5:
                return "CDSECT";
            case 6:
                return "ENTITY_REF";
            case 7:
                return "IGNORABLE_WHITESPACE";
            case 8:
                return "PROCESSING_INSTRUCTION";
            case 9:
                return "COMMENT";
            case 10:
                return "DOCDECL";
        }
        return "";
    }

}
