/*
 * Describes a library template whose parameters arrive as an XML string, and lets it pass between
 * Android components as a Parcelable. A static initializer builds one DocumentBuilder shared by
 * all instances, then the Parcelable CREATOR. setParameters keeps the raw string and parses it
 * with that builder into a DOM Document. getHeight and getWidth read height and width elements
 * from that Document while their fields are still zero. writeToParcel sends the raw string rather
 * than the Document, and the Parcel constructor parses it again, so the two must keep the same
 * field order.
 */
package com.belritix.designstudiolib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belritix.designstudiolib.model.enumerations.UserPrivileges;

import helpers.EnumHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Entity representing a template inside a library
 */
public class Template implements Parcelable {
    // ---------- Static members

    private  static final  DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    /**
     * Set once in the static initializer and reused by every setParameters call; it remains null
     * if the factory cannot create a builder.
     */
    private static DocumentBuilder builder = null;

    // Static initializer
    static
    {
        if(builder == null) {



            // With namespaces off, getElementsByTagName in getHeight and getWidth matches the tag
            // name exactly as written in the XML, prefix included.
            builderFactory.setNamespaceAware(false);

            // Features must be set before newDocumentBuilder, since a builder takes the factory's
            // settings when it is created. If the parser rejects this feature, the exception is
            // swallowed and parsing goes on with DOCTYPE declarations allowed.
            try {
                // Refuse DOCTYPE declarations so that no external entity gets resolved
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }

            try {
                builder = builderFactory.newDocumentBuilder();
            }
            catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }

        CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                return new Template(in);
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };
    }

    // ---------- Private members

    private boolean _default;
    private long libraryID;
    private String label;
    private int order_view;
    private String pageCLSID;
    private String parametersString;
    /**
     * Parsed form of parametersString; null when no parameters were set or the last parse failed.
     */
    private Document parameters;
    private String pictureKey;
    private UserPrivileges type;
    /**
     * transient only affects Java serialization; the list is still written to and read from the
     * Parcel.
     */
    private transient ArrayList<WidgetDescriptor> widgetDescriptors = new ArrayList<>();
    /**
     * Zero means not yet known and makes getHeight look the value up in parameters; width works
     * the same way.
     */
    private int height = 0;
    private int width = 0;
    private boolean widget_panel_enabled = true;

    // ---------- Public methods

    public Template(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null parameters string skips
     * parsing, which leaves both parameter fields null.
     */
    protected Template(Parcel in) {
        _default = in.readByte() != 0;
        libraryID = in.readLong();
        label = in.readString();
        order_view = in.readInt();
        pageCLSID = in.readString();
        String p = in.readString();
        if (p != null) {
            setParameters(p);
        }
        pictureKey = in.readString();
        type = (UserPrivileges) in.readValue(null);
        this.widgetDescriptors = new ArrayList<>();
        // readList fills an existing list, so a fresh one is created first.
        in.readList(this.widgetDescriptors, WidgetDescriptor.class.getClassLoader());
        height = in.readInt();
        width = in.readInt();
        widget_panel_enabled = in.readByte() != 0;
    }

    public static final Creator<Template> CREATOR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (_default ? 1 : 0));
        dest.writeLong(libraryID);
        dest.writeString(label);
        dest.writeInt(order_view);
        dest.writeString(pageCLSID);
        // Only the raw string is written; the receiving side rebuilds the Document by parsing it
        // again.
        dest.writeString(parametersString);
        dest.writeString(pictureKey);
        dest.writeValue(type);
        dest.writeList(this.widgetDescriptors);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeByte((byte) (widget_panel_enabled ? 1 : 0));
    }

    // ---------- Public accessors

    public boolean isDefault()
    {
        return _default;
    }
    public void setDefault(boolean d) { _default = d; }

    public long getLibraryID()
    {
        return libraryID;
    }
    public void setLibraryID(long l)
    {
        this.libraryID = l;
    }

    public String getLabel()
    {
        return label;
    }
    public void setLabel(String l)
    {
        this.label = l;
    }

    public int getOrder_view()
    {
        return order_view;
    }
    public void setOrder_view(int o)
    {
        this.order_view = o;
    }

    public String getPageCLSID(){return pageCLSID;}
    public void setPageCLSID(String p){this.pageCLSID = p;}

    public String getParametersString(){return parametersString;}
    public Document getParameters(){return parameters;}
    /**
     * Stores the string before parsing, so it is kept even when parsing fails. A SAX or IO error
     * is printed and parameters becomes null, replacing any earlier Document.
     */
    public void setParameters(String p)
    {
        this.parametersString = p;
        Document d = null;
        try {
            d = builder.parse(new InputSource(new StringReader(p)));
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        this.parameters = d;
    }

    public String getPictureKey(){return pictureKey;}
    public void setPictureKey(String p){this.pictureKey = p;}

    public UserPrivileges getType(){return type;}
    public void setType(String t){this.type = EnumHelper.getEnumFromString(UserPrivileges.class, t);}

    public ArrayList<WidgetDescriptor> getWidgetDescriptors()
    {
        return widgetDescriptors;
    }
    public void setWidgetDescriptors(ArrayList<WidgetDescriptor> d) {this.widgetDescriptors = d;}

    /**
     * Reads the first height element anywhere in the document and caches it, so later calls skip
     * the lookup. For <p><height>480</height></p> the first call returns 480. Text such as " 480 "
     * makes parseInt throw and leaves 0, so the lookup then repeats on every call.
     */
    public int getHeight() {
        if(height == 0 && parameters != null){
            NodeList heightlist = parameters.getElementsByTagName("height");
            if(heightlist.getLength() > 0) {
                Element heightElmnt = (Element) heightlist.item(0);
                try {
                    height = Integer.parseInt(heightElmnt.getTextContent());
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }
        return height;
    }
    /**
     * A nonzero value takes precedence over the document; setting 0 brings the lookup in getHeight
     * back.
     */
    public void setHeight(int height) {
        this.height = height;
    }
    /**
     * Same lazy lookup as getHeight, using the first width element.
     */
    public int getWidth() {
        if(width == 0 && parameters != null){
            NodeList widthList = parameters.getElementsByTagName("width");
            if(widthList.getLength() > 0) {
                Element widthElmnt = (Element) widthList.item(0);
                try {
                    width = Integer.parseInt(widthElmnt.getTextContent());
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    public boolean getWidgetPanelEnabled() {
        return this.widget_panel_enabled;
    }
    public void setWidgetPanelEnabled(boolean enabled) {
        this.widget_panel_enabled = enabled;
    }
}
