/*
 * Models an action usable as a target of type ACTION, keyed by its clsid. Its parameter
 * descriptors and parameter data arrive as XML cdata strings. Each setter stores the raw text and
 * parses it into a list at once, so getParameters and getData reflect the last cdata that parsed.
 * generateData_cdata turns the parsed data back into an XML Args document.
 */
package model.action;

import android.text.TextUtils;

import data.action.request.ActionParameterDataParser;
import data.action.request.ActionParameterDescriptorParser;

import helpers.StringHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import model.TargetDescriptor;

import org.xmlpull.v1.XmlPullParserException;

public class LivingActionDescriptor extends TargetDescriptor {
    private String clsid;
    private String label;
    private List<ActionTargetTypeEnum> target_types;
    private String parameters_cdata;
    private ArrayList<ActionParameterDescriptor> parameters;
    private String data_cdata;
    private ArrayList<ActionParameterData> data = null;

    /**
     * Both parsed lists start null and stay so until a setter receives non-empty cdata that
     * parses.
     */
    public LivingActionDescriptor() {
        parameters = null;
        data = null;
    }

    @Override
    public ActionTargetTypeEnum getTargetType() {
        return ActionTargetTypeEnum.ACTION;
    }

    @Override
    public String getKey() {
        return getClsid();
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getSubLabel() {
        return null;
    }

    @Override
    public String getPictureKey() {
        return null;
    }

    /**
     * Always true here, whereas LivingActionTargetDescriptor answers false.
     */
    @Override
    public boolean haveContent() {
        return true;
    }

    public String getClsid() {
        return clsid;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<ActionTargetTypeEnum> getTarget_types() {
        return target_types;
    }

    public void setTarget_types(List<ActionTargetTypeEnum> target_types) {
        this.target_types = target_types;
    }

    public String getParameters_cdata() {
        return parameters_cdata;
    }

    /**
     * The raw text is kept even when parsing fails. Null or empty input skips parsing, and any
     * parse exception is only printed. In both cases parameters keeps whatever list it held
     * before.
     */
    public void setParameters_cdata(String parameters_cdata) {
        this.parameters_cdata = parameters_cdata;
        if (!TextUtils.isEmpty(parameters_cdata)) {
            try {
                ActionParameterDescriptorParser parser = new ActionParameterDescriptorParser();
                this.parameters = parser.parse(new StringReader(parameters_cdata));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getData_cdata() {
        return data_cdata;
    }

    /**
     * Works like setParameters_cdata: the raw text is always stored, parsing runs only on
     * non-empty input, and a failure is printed while the previous data list stays in place.
     */
    public void setData_cdata(String data_cdata) {
        this.data_cdata = data_cdata;
        if (!TextUtils.isEmpty(data_cdata)) {
            try {
                ActionParameterDataParser parser = new ActionParameterDataParser();
                this.data = parser.parse(new StringReader(data_cdata));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public ArrayList<ActionParameterData> getData() {
        return data;
    }

    public ArrayList<ActionParameterDescriptor> getParameters() {
        return this.parameters;
    }

    /**
     * Returns null while data is null, and an empty list gives the XML header with an empty Args
     * element. For one entry named speed with value 5, the output ends in <Args><Arg name="speed"
     * value="..."/></Args>, where only the value passes through StringHelper.encode.
     */
    public String generateData_cdata() {
        if (null != this.data) {
            StringBuilder builder = new StringBuilder();
            builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Args>");
            for (ActionParameterData data : this.data) {
                builder.append("<Arg name=\"");
                builder.append(data.name);
                builder.append("\" value=\"");
                builder.append(StringHelper.encode(data.value));
                builder.append("\"/>");
            }
            builder.append("</Args>");
            return builder.toString();
        }
        return null;
    }
}
