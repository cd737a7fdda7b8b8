/*
 * Holds one widget output, with its identifying keys, a delay, the Action it triggers and its
 * parsed parameters, and passes it between Android components as a Parcelable. setParameters turns
 * an XML string into a WidgetOutputParameters object through WidgetOutputParametersParser and
 * keeps only the parsed result. writeToParcel and the Parcel constructor move the fields in the
 * same order, sending action and parameters through writeValue and readValue. The nested
 * WidgetOutputParameters is Serializable, which is what lets writeValue carry it.
 */
package com.belritix.designstudiolib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belritix.designstudiolib.parsers.XML.widget.WidgetOutputParametersParser;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParserException;

public class WidgetOutput implements Parcelable
{

    // ---------- Private members
        private Action action;
        private String actionKey;
        private int delay;
        private String name;
        private String outputKey;
        private String pageKey;
        /**
         * Null until setParameters parses successfully; no raw XML string is kept alongside it.
         */
        private WidgetOutputParameters parameters;
        private String projectKey;
        private String siteKey;
        private String widgetKey;

        // ---------- Public methods

    public WidgetOutput() {}

    /**
     * Each read mirrors the write in writeToParcel at the same position; changing the order on one
     * side only misreads every later field.
     */
    protected WidgetOutput(Parcel in) {
        action = (Action) in.readValue(null);
        actionKey = in.readString();
        delay = in.readInt();
        name = in.readString();
        outputKey = in.readString();
        pageKey = in.readString();
        // readValue with a null class loader rebuilds the Serializable parameters object that
        // writeValue stored.
        parameters = (WidgetOutputParameters) in.readValue(null);
        projectKey = in.readString();
        siteKey = in.readString();
        widgetKey = in.readString();
    }

    public static final Creator<WidgetOutput> CREATOR = new Creator<WidgetOutput>() {
        @Override
        public WidgetOutput createFromParcel(Parcel in) {
            return new WidgetOutput(in);
        }

        @Override
        public WidgetOutput[] newArray(int size) {
            return new WidgetOutput[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts only types Parcel knows how to write, such as Parcelable or
        // Serializable, so the Action instance must be one of these or the write throws.
        dest.writeValue(action);
        dest.writeString(actionKey);
        dest.writeInt(delay);
        dest.writeString(name);
        dest.writeString(outputKey);
        dest.writeString(pageKey);
        dest.writeValue(parameters);
        dest.writeString(projectKey);
        dest.writeString(siteKey);
        dest.writeString(widgetKey);
    }

        // ---------- Public accessors

    public Action getAction()
    {
        return action;
    }

    public void setAction(Action _action)
    {
        this.action = _action;
    }

    public String getActionKey()
    {
        return actionKey;
    }

    public void setActionKey(String _actionKey)
    {
        this.actionKey = _actionKey;
    }

    public int getDelay()
    {
        return delay;
    }

    public void setDelay(int _delay)
    {
        this.delay = _delay;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String _name )
    {
        this.name = _name;
    }

    public String getOutputKey()
    {
        return outputKey;
    }

    public void setOutputKey(String _outputKey )
    {
        this.outputKey = _outputKey;
    }

    public String getPageKey()
    {
        return pageKey;
    }

    public void setPageKey(String _pageKey)
    {
        this.pageKey = _pageKey;
    }

    public WidgetOutputParameters getParameters()
    {
        return parameters;
    }

    /**
     * Assigns parameters only when the parse returns. On an XmlPullParserException or IOException
     * the error is printed and the previous parameters are kept.
     */
    public void setParameters(String xmlString)
    {
        WidgetOutputParametersParser parser = new WidgetOutputParametersParser();

        try {
            this.parameters = parser.parse(new StringReader(xmlString));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getProjectKey()
    {
        return projectKey;
    }

    public void setProjectKey(String _projectKey )
    {
        this.projectKey = _projectKey;
    }

    public String getSiteKey()
    {
        return siteKey;
    }
    public void setSiteKey(String _siteKey)
    {
        this.siteKey = _siteKey;
    }

    public String getWidgetKey()
    {
        return widgetKey;
    }

    public void setWidgetKey(String _widgetKey )
    {
        this.widgetKey = _widgetKey;
    }



    // ---------- Nested classes

    static public class WidgetOutputParameters implements Serializable
    {
        /**
         * This serialized form is what writeValue puts into the Parcel, so the id must match on
         * the reading side.
         */
        private static final long serialVersionUID = 1L;
        // ---------- Public members

        public String name;
        public String type;
        public int duration;
        public boolean isDynamic;
        public String value;

        // ---------- Public methods

        public WidgetOutputParameters()
        {
            // Starts as non-dynamic; name, type and value start null and duration starts at 0.
            isDynamic = false;
        }


    }

}
