/*
 * Loads the template for a device's page, then adds device-specific wiring to each of its widgets.
 * The constructor either fills results from the demo template store by page CLSID, or sets a
 * parser and URL for the template descriptor endpoint. execute runs the inherited request, then
 * walks the widget elements of the template's parameters DOM in step with the template's widget
 * descriptor list. For each widget it builds inputs bound to the device and outputs, each carrying
 * an Action with parameter descriptors, and attaches the matching view bag. A single index i ties
 * DOM widget i, descriptor i and view bag i together.
 */
package com.belritix.designstudiolib.model.requests.page;

import android.text.TextUtils;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.db.dao.demo.DEMOTemplateDAL;
import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.model.Template;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.designstudiolib.parsers.XML.page.GetTemplateDescriptorParser;
import com.belritix.designstudiolib.parsers.XML.widget.WidgetsParametersParser;

import data.Session;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.action.ActionParameterDescriptor;
import model.state.GetterTypeEnum;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

import ws.WSRequest;

public class WSGetTemplateDescriptorRequest extends WSRequest<Template>
{
    /**
     * The device whose key, label, CLSID and states are copied into every input and action built
     * in execute.
     */
    private final DeviceDescriptor device;

    public WSGetTemplateDescriptorRequest(DesignStudioApplication application, DeviceDescriptor device)
    {
        // Stored before either branch because execute uses it in demo and live modes alike.
        this.device = device;

        if(Session.getInstance().isDemo())
        {
            DEMOTemplateDAL demoTemplateDal = new DEMOTemplateDAL(application);
            // Demo mode fills results now, from the template stored for the device's page CLSID.
            results = demoTemplateDal.getTemplateFromPageCLSID(device.getPageCLSID());
        }
        else
        {
            try
            {
                this.parser = new GetTemplateDescriptorParser();
                // Host and port come from Session, and the page CLSID and session key follow as
                // query values.
                this.url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Page/GetTemplateDescriptor?page_clsid=",
                        device.getPageCLSID(),
                        "&session_key=",
                        Session.getInstance().getSessionKey()));
            }
            catch (MalformedURLException e)
            {

            }
        }
    }

    @Override
    public void execute()
    {
        // The inherited execute runs first. Everything below dereferences this.results, so results
        // must already hold a Template by this point.
        super.execute();
        // Stays null if parsing the parameters string throws, and then the view bag step is
        // skipped for every widget.
        ArrayList<WidgetDescriptor.WidgetBaseViewBag> viewBags = null;
        try
        {
            // The parameters string is parsed apart from the DOM below, into a list of view bags
            // that is later indexed by widget position.
            viewBags = new WidgetsParametersParser().parse(new StringReader(this.results.getParametersString()));
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // getElementsByTagName matches descendants at any depth, so nested widget elements also
        // count. The same i indexes getWidgetDescriptors(), which therefore needs at least
        // widgetCount entries or get(i) throws.
        NodeList widgetNodeList = results.getParameters().getElementsByTagName("widget");
        int widgetCount = widgetNodeList.getLength();

        for(int i = 0; i < widgetCount; i++)
        {
            // Every widget gets the normal font family, its position in the template and the
            // device's page CLSID.
            this.results.getWidgetDescriptors().get(i).setFontFamily("stFontNormal");

            this.results.getWidgetDescriptors().get(i).setTemplateIndex(i);
            this.results.getWidgetDescriptors().get(i).setPageClsid(device.getPageCLSID());

            Element widgetElement = (Element) widgetNodeList.item(i);


            // Inputs are rebuilt only when the widget has an inputs element. Otherwise the
            // descriptor's inputs list is left untouched.
            if(widgetElement.getElementsByTagName("inputs").item(0) != null)
            {
                Element inputsElement = (Element) widgetElement.getElementsByTagName("inputs").item(0);
                NodeList inputNodeList = inputsElement.getElementsByTagName("input");
                int inputCount = inputNodeList.getLength();
                // A new list replaces any earlier inputs. inputCount is only the initial capacity,
                // because inputs without a name are skipped.
                this.results.getWidgetDescriptors().get(i).setInputs(new ArrayList<WidgetInput>(inputCount));

                for(int j = 0; j < inputCount ; j++)
                {
                    WidgetInput widgetInput = new WidgetInput();

                    // Every input targets this request's device, whatever the XML says.
                    widgetInput.setTargetKey(this.device.getDevice_key());
                    widgetInput.setTargetLabel(this.device.getLabel());
                    widgetInput.setDeviceCLSID(this.device.getDevc_clsid_cdata());

                    // An input without a name attribute is dropped entirely, along with its
                    // prop_numr and state_clsid.
                    if(inputNodeList.item(j).getAttributes().getNamedItem("name") != null)
                    {
                        widgetInput.setName(inputNodeList.item(j).getAttributes().getNamedItem("name").getTextContent());
                        if(inputNodeList.item(j).getAttributes().getNamedItem("prop_numr") != null)
                        {
                            // Integer.parseInt throws NumberFormatException for non-numeric
                            // prop_numr text, and this method does not catch it.
                            widgetInput.setPropertyNumber(Integer.parseInt(inputNodeList.item(j).getAttributes().getNamedItem("prop_numr").getTextContent()));
                        }
                        if(inputNodeList.item(j).getAttributes().getNamedItem("state_clsid") != null)
                        {
                            widgetInput.setStateCLSID(inputNodeList.item(j).getAttributes().getNamedItem("state_clsid").getTextContent());
                        }
                        // Page, project, site and widget keys are copied from the owning
                        // descriptor.
                        widgetInput.setPageKey(this.results.getWidgetDescriptors().get(i).getPageKey());
                        widgetInput.setProjectKey(this.results.getWidgetDescriptors().get(i).getProjectKey());
                        widgetInput.setSiteKey(this.results.getWidgetDescriptors().get(i).getSiteKey());
                        widgetInput.setWidgetKey(this.results.getWidgetDescriptors().get(i).getWidgetKey());
                        // The device state is fetched with the state CLSID read above, if one was
                        // present.
                        widgetInput.setState(device.getState(widgetInput.getStateCLSID()));
                        this.results.getWidgetDescriptors().get(i).getInputs().add(widgetInput);
                    }
                }
            }

            // Outputs are searched anywhere under the widget element. The outputs list is always
            // replaced, even when it ends up with zero entries.
            NodeList outputNodeList = widgetElement.getElementsByTagName("output");
            int outputCount = outputNodeList.getLength();
            this.results.getWidgetDescriptors().get(i).setOutputs(new ArrayList<WidgetOutput>(outputCount));

            for(int j = 0; j < outputCount ; j++)
            {
                WidgetOutput widgetOutput = new WidgetOutput();
                // name, target_type, label, prop_clsid and action_clsid are read without null
                // checks, so each output must carry all of them. delay is the only optional
                // attribute.
                widgetOutput.setName(outputNodeList.item(j).getAttributes().getNamedItem("name").getTextContent());
                widgetOutput.setPageKey(this.results.getWidgetDescriptors().get(i).getPageKey());
                widgetOutput.setProjectKey(this.results.getWidgetDescriptors().get(i).getProjectKey());
                widgetOutput.setSiteKey(this.results.getWidgetDescriptors().get(i).getSiteKey());
                widgetOutput.setWidgetKey(this.results.getWidgetDescriptors().get(i).getWidgetKey());
                if(outputNodeList.item(j).getAttributes().getNamedItem("delay") != null)
                {
                    widgetOutput.setDelay(Integer.parseInt(outputNodeList.item(j).getAttributes().getNamedItem("delay").getTextContent()));
                }

                // Each output gets its own Action aimed at the device key, with target type, label
                // and CLSIDs taken from the output's attributes.
                Action action = new Action();

                action.setTargetKey(device.getDevice_key());
                action.setTargetType(outputNodeList.item(j).getAttributes().getNamedItem("target_type").getTextContent());
                action.setLabel(outputNodeList.item(j).getAttributes().getNamedItem("label").getTextContent());
                action.setProp_clsid_cdata(outputNodeList.item(j).getAttributes().getNamedItem("prop_clsid").getTextContent());
                action.setAction_clsid(outputNodeList.item(j).getAttributes().getNamedItem("action_clsid").getTextContent());

                Element paramsNode = (Element) outputNodeList.item(j);
                NodeList paramsNodeList = paramsNode.getElementsByTagName("param");
                int paramCount = paramsNodeList.getLength();

                // With no param elements, the action's descriptor list is never set.
                if(paramCount > 0)
                {
                    ArrayList<ActionParameterDescriptor> descriptors = new ArrayList<ActionParameterDescriptor>();

                    for(int k = 0; k < paramCount ; k++)
                    {
                        ActionParameterDescriptor actionParameterDescriptor = new ActionParameterDescriptor();
                        // A param without a name is skipped.
                        Node pramNameNode = paramsNodeList.item(k).getAttributes().getNamedItem("name");
                        if(pramNameNode != null)
                        {
                            actionParameterDescriptor.name = (pramNameNode.getTextContent());

                            Node componentNameNode = paramsNodeList.item(k).getAttributes().getNamedItem("component");
                            if(componentNameNode != null)
                            {
                                actionParameterDescriptor.component = (componentNameNode.getTextContent());
                            }

                            Node typeNode = paramsNodeList.item(k).getAttributes().getNamedItem("type");
                            // The add call sits inside this branch, so a named param without a
                            // type is not kept. GetterTypeEnum.valueOf needs the exact constant
                            // name and otherwise throws IllegalArgumentException.
                            if(typeNode != null)
                            {
                                actionParameterDescriptor.type = GetterTypeEnum.valueOf(typeNode.getTextContent());

                                Node labelNameNode = paramsNodeList.item(k).getAttributes().getNamedItem("label");
                                if(labelNameNode != null)
                                {
                                    actionParameterDescriptor.label = (labelNameNode.getTextContent());
                                }

                                Node defaultNode = paramsNodeList.item(k).getAttributes().getNamedItem("default");
                                if(defaultNode != null)
                                {
                                    String defaultValue = defaultNode.getTextContent();
                                    // Empty text and the literal text null both mean no default.
                                    // For example, default="null" leaves default_ untouched, while
                                    // default="5" stores "5".
                                    if(!TextUtils.isEmpty(defaultValue) && !defaultValue.equals("null"))
                                    {
                                        actionParameterDescriptor.default_ = (defaultValue);
                                    }
                                }

                                Node minNode = paramsNodeList.item(k).getAttributes().getNamedItem("min");
                                if(minNode != null)
                                {
                                    String minValue = minNode.getTextContent();
                                    if(!TextUtils.isEmpty(minValue) && !minValue.equals("null"))
                                    {
                                        // min and max follow the same rule and are parsed as
                                        // floats, so min="0.5" gives 0.5f.
                                        actionParameterDescriptor.min = (Float.parseFloat(minValue));
                                    }
                                }

                                Node maxNode = paramsNodeList.item(k).getAttributes().getNamedItem("max");
                                if(maxNode != null)
                                {
                                    String maxValue = maxNode.getTextContent();
                                    if(!TextUtils.isEmpty(maxValue) && !maxValue.equals("null"))
                                    {
                                        actionParameterDescriptor.max = (Float.parseFloat(maxValue));
                                    }
                                }

                                Node valueNode = paramsNodeList.item(k).getAttributes().getNamedItem("value");
                                if(valueNode != null)
                                {
                                    // value is stored as given. Boolean.parseBoolean below yields
                                    // true only for "true" in any letter case.
                                    actionParameterDescriptor.value = (valueNode.getTextContent());
                                }

                                Node isDynamicNode = paramsNodeList.item(k).getAttributes().getNamedItem("isDynamic");
                                if(isDynamicNode != null)
                                {
                                    actionParameterDescriptor.isDynamic = (Boolean.parseBoolean(isDynamicNode.getTextContent()));
                                }

                                descriptors.add(actionParameterDescriptor);
                            }
                        }
                    }
                    // The list can be empty if every param lacked a name or a type.
                    action.setDescriptor(descriptors);
                }

                widgetOutput.setAction(action);
                // The output is appended whether or not its action received parameter descriptors.
                this.results.getWidgetDescriptors().get(i).getOutputs().add(widgetOutput);
            }

            // The view bags are missing when the parameters could not be parsed
            if(viewBags != null)
            {
                // viewBags.get(i) needs the parser to have returned at least one bag per widget
                // element.
                this.results.getWidgetDescriptors().get(i).setParameters2(viewBags.get(i));
            }
        }
    }
}
