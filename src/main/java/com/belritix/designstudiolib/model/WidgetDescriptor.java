/*
 * Holds the position, style, identity keys and widget-specific parameters of one widget on a page,
 * and carries them between Android components as a Parcelable. The outer descriptor stores
 * geometry, colours, text settings and keys, while the nested WidgetBaseViewBag stores parameters
 * that come either from an XML string parsed by WidgetParametersParser or from a parcel. Several
 * geometry getters read that bag: when its slider cursor flag is set, X, Y, width and height are
 * widened by the cursor size and border width. Writing to and reading from a Parcel must use the
 * same field order in both classes, and retrieve copies another descriptor's state into this one.
 */
package com.belritix.designstudiolib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belritix.designstudiolib.business.painter.Area;
import com.belritix.designstudiolib.business.painter.Color;
import com.belritix.designstudiolib.model.enumerations.Operation;
import com.belritix.designstudiolib.model.enumerations.WidgetCondition;
import com.belritix.designstudiolib.parsers.XML.widget.WidgetParametersParser;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import model.state.StateDataTypeEnum;

import org.xmlpull.v1.XmlPullParserException;

public class WidgetDescriptor implements Parcelable {
    /**
     * Only the no-arg constructor uses these initial values (pictureAlpha 100, backgroundColor2
     * -1, fontSize 20, textAlign 5); the Parcel constructor overwrites every field with what was
     * written.
     */
    private int anchored, backgroundAlpha, pictureAlpha = 100, backgroundColor, backgroundColor2 = -1, borderColor, borderWidth, X, Y, height, width, enable, fontSize = 20, linked, orderView, padding, rotation, scaleMode, shadow, textAlign = 5, textColor, visible, templateIndex;
    private double shadowDistance;
    private boolean gradient, showPressing;
    private int gradient_angle, corner_radius;
    private String fontFamily, label, pageKey, pageClsid, projectKey, siteKey, widgetCLSID, widgetKey;
    /**
     * Starts as an empty bag, so the parameter getters return the bag's own field values rather
     * than their null fallbacks until a null bag is set or unparcelled.
     */
    private WidgetBaseViewBag parameters2 = new WidgetBaseViewBag();
    private ArrayList<WidgetInput> inputs = new ArrayList<>();
    private ArrayList<WidgetOutput> outputs = new ArrayList<>();

    public WidgetDescriptor() {
    }

    // region Parcelable
    protected WidgetDescriptor(Parcel in) {
        // Reads each field in the exact order writeToParcel writes it; moving, adding or removing
        // a read without the matching write shifts every later field and corrupts the object.
        anchored = in.readInt();
        backgroundAlpha = in.readInt();
        pictureAlpha = in.readInt();
        backgroundColor = in.readInt();
        backgroundColor2 = in.readInt();
        borderColor = in.readInt();
        borderWidth = in.readInt();
        X = in.readInt();
        Y = in.readInt();
        height = in.readInt();
        width = in.readInt();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        showPressing = in.readByte() != 0;
        enable = in.readInt();
        fontFamily = in.readString();
        fontSize = in.readInt();
        // A fresh list is created first because readList appends into the list it is given instead
        // of returning a new one.
        inputs = new ArrayList<>();
        in.readList(inputs, null);
        label = in.readString();
        linked = in.readInt();
        orderView = in.readInt();
        outputs = new ArrayList<>();
        in.readList(outputs, WidgetOutput.class.getClassLoader());
        padding = in.readInt();
        pageKey = in.readString();
        pageClsid = in.readString();
        // readValue gives back whatever writeValue stored, including null, so a descriptor
        // parcelled with a null bag comes back with a null bag and the getters fall back to their
        // defaults.
        parameters2 = (WidgetBaseViewBag) in.readValue(WidgetBaseViewBag.class.getClassLoader());
        projectKey = in.readString();
        rotation = in.readInt();
        scaleMode = in.readInt();
        shadow = in.readInt();
        shadowDistance = in.readDouble();
        siteKey = in.readString();
        textAlign = in.readInt();
        textColor = in.readInt();
        visible = in.readInt();
        widgetCLSID = in.readString();
        widgetKey = in.readString();
        corner_radius = in.readInt();
        gradient = in.readByte() != 0;
        gradient_angle = in.readInt();
        templateIndex = in.readInt();
    }

    /**
     * Use/override describeContents() to return 0 by default. If any subclasses have FileDescriptors in their Parcel,
     * they should return CONTENTS_FILE_DESCRIPTOR.
     */
    @Override
    public int describeContents() {
        // Neither this class nor its fields write file descriptors, so no content flags are
        // reported.
        return 0;
    }

    /**
     * <p>
     * The following entities in the graph have their references
     * followed in processing this method:
     * <ul>
     * <li>Write each primitive field.
     * <li>For objects, recursively invoke writeToParcel,
     * and store the CREATOR for creating an instance in the future.
     * </ul>
     * There are various utility methods to write primitive complex types like Vector.
     * </p>
     * Use write**Array methods to write arrays of objects.
     * Ensure these fields are read in the exact same order in the Parcel constructor
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel layout; it must match the Parcel constructor read for
        // read, since Parcel stores values positionally with no field names.
        dest.writeInt(anchored);
        dest.writeInt(backgroundAlpha);
        dest.writeInt(pictureAlpha);
        dest.writeInt(backgroundColor);
        dest.writeInt(backgroundColor2);
        dest.writeInt(borderColor);
        dest.writeInt(borderWidth);
        dest.writeInt(X);
        dest.writeInt(Y);
        dest.writeInt(height);
        dest.writeInt(width);
        // Written as 1 or 0; the constructor turns it back into a boolean with a nonzero test.
        dest.writeByte((byte) (showPressing ? 1 : 0));
        dest.writeInt(enable);
        dest.writeString(fontFamily);
        dest.writeInt(fontSize);
        dest.writeList(inputs);
        dest.writeString(label);
        dest.writeInt(linked);
        dest.writeInt(orderView);
        dest.writeList(outputs);
        dest.writeInt(padding);
        dest.writeString(pageKey);
        dest.writeString(pageClsid);
        // writeValue records the value's kind along with it, which lets a null bag survive the
        // round trip.
        dest.writeValue(parameters2);
        dest.writeString(projectKey);
        dest.writeInt(rotation);
        dest.writeInt(scaleMode);
        dest.writeInt(shadow);
        dest.writeDouble(shadowDistance);
        dest.writeString(siteKey);
        dest.writeInt(textAlign);
        dest.writeInt(textColor);
        dest.writeInt(visible);
        dest.writeString(widgetCLSID);
        dest.writeString(widgetKey);
        dest.writeInt(corner_radius);
        dest.writeByte((byte) (gradient ? 1 : 0));
        dest.writeInt(gradient_angle);
        dest.writeInt(templateIndex);
    }

    /**
     * This field is needed for Android to be able to create new objects, individually or as arrays.
     * <p/>
     * If you don't do this, you will get an exception when your app tries to unmarshall your data from the Parcel object.
     */
    public static final Parcelable.Creator<WidgetDescriptor> CREATOR = new Parcelable.Creator<WidgetDescriptor>() {
        /**
         * Return a new WidgetDescriptor instance using the Parcel to initialise the variables
         *
         * @param in The parcel from which to read this entity
         * @return a new WidgetDescriptor instance
         */
        @Override
        public WidgetDescriptor createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which consumes fields in write order.
            return new WidgetDescriptor(in);
        }

        @Override
        public WidgetDescriptor[] newArray(int size) {
            // Used by the framework when unparcelling arrays; slots start null and are filled
            // separately.
            return new WidgetDescriptor[size];
        }
    };
    // endregion

    //region Getters/Setters
    public int getAnchored() {
        return anchored;
    }

    public void setAnchored(int anchored) {
        this.anchored = anchored;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public int getPictureAlpha() {
        return pictureAlpha;
    }

    public void setPictureAlpha(int pictureAlpha) {
        this.pictureAlpha = pictureAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor2() {
        return backgroundColor2;
    }

    public void setBackgroundColor2(int backgroundColor2) {
        this.backgroundColor2 = backgroundColor2;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * With a slider cursor the reported left edge moves out by the cursor size plus the border,
     * while setX stores the raw value; for example X=100, sliderCursorSize=10, borderWidth=2 gives
     * 88, so getX after setX(100) is not 100.
     */
    public int getX() {
        if (getParameters2() != null && getParameters2().sliderCursorParam)
            return X - getParameters2().sliderCursorSize - getBorderWidth();
        else
            return X;
    }

    public void setX(int x) {
        X = x;
    }

    /**
     * With a slider cursor only the border widens the box vertically, so Y=50 and borderWidth=2
     * gives 48; the cursor size is added only horizontally.
     */
    public int getY() {
        if (getParameters2() != null && getParameters2().sliderCursorParam)
            return Y - getBorderWidth();
        else
            return Y;
    }

    public void setY(int y) {
        Y = y;
    }

    /**
     * Grows by a border on both sides, matching getY's shift: height=40 and borderWidth=2 gives
     * 44, so the box spans 48 to 92 around a raw 50 to 90.
     */
    public int getHeight() {
        if (getParameters2() != null && getParameters2().sliderCursorParam)
            return height + (2 * getBorderWidth());
        else
            return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Grows by a cursor and a border on each side, matching getX: width=200, sliderCursorSize=10,
     * borderWidth=2 gives 224, so the box spans 88 to 312 around a raw 100 to 300.
     */
    public int getWidth() {
        if (getParameters2() != null && getParameters2().sliderCursorParam)
            return width + (2 * getParameters2().sliderCursorSize) + (2 * getBorderWidth());
        else
            return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * This getter and the ones after it read through to the parameter bag and return a fixed
     * fallback only when the bag is null.
     */
    public String getStyle() {
        if (getParameters2() != null)
            return getParameters2().style;
        else
            return null;
    }

    public String getButtonStyle() {
        if (getParameters2() != null)
            return getParameters2().buttonStyle;
        else
            return null;
    }

    /**
     * Falls back to true only for a null bag; a bag made by its no-arg constructor has tap false,
     * so a fresh descriptor reports false.
     */
    public boolean isTapEnabled() {
        if (getParameters2() != null)
            return getParameters2().tap;
        else
            return true;
    }

    public boolean showMinMax() {
        if (getParameters2() != null)
            return getParameters2().showminmax;
        else
            return false;
    }

    public String getColorOn() {
        if (getParameters2() != null)
            return getParameters2().colorOn;
        else
            return null;
    }

    public String getColorOff() {
        if (getParameters2() != null)
            return getParameters2().colorOff;
        else
            return null;
    }

    public String getImageMinus() {
        if (getParameters2() != null)
            return getParameters2().imageMinus;
        else
            return null;
    }

    public String getImagePlus() {
        if (getParameters2() != null)
            return getParameters2().imagePlus;
        else
            return null;
    }

    public String getImage() {
        if (getParameters2() != null)
            return getParameters2().image;
        else
            return null;
    }

    /**
     * The null-bag fallbacks for minimum, maximum and step (0, 100 and 1) are the same as the
     * bag's own field initial values.
     */
    public float getMin() {
        if (getParameters2() != null)
            return getParameters2().minimum;
        else
            return 0.0f;
    }

    public float getMax() {
        if (getParameters2() != null)
            return getParameters2().maximum;
        else
            return 100.0f;
    }

    public float getStep() {
        if (getParameters2() != null)
            return getParameters2().step;
        else
            return 1;
    }

    /**
     * Press feedback is reported only for square corners: showPressing true with corner radius 8
     * yields false.
     */
    public boolean isShowPressing() {
        return showPressing && corner_radius == 0;
    }

    /**
     * Takes an int flag and treats only 1 as true, so 0, 2 or -1 all clear the flag.
     */
    public void setShowPressing(int showPressing) {
        this.showPressing = showPressing == 1;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this descriptor.
     */
    public ArrayList<WidgetInput> getInputs() {
        return inputs;
    }

    /**
     * Stores the given list itself; later changes to it by the caller are seen here, and passing
     * null makes getInputs return null.
     */
    public void setInputs(ArrayList<WidgetInput> inputs) {
        this.inputs = inputs;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLinked() {
        return linked;
    }

    public void setLinked(int linked) {
        this.linked = linked;
    }

    public int getOrderView() {
        return orderView;
    }

    public void setOrderView(int orderView) {
        this.orderView = orderView;
    }

    /**
     * Returns the live list, so changes made by the caller change this descriptor.
     */
    public ArrayList<WidgetOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<WidgetOutput> outputs) {
        this.outputs = outputs;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getPageClsid() {
        return pageClsid;
    }

    public void setPageClsid(String pageClsid) {
        this.pageClsid = pageClsid;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public int getShadow() {
        return shadow;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    public double getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(double shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getWidgetCLSID() {
        return widgetCLSID;
    }

    public void setWidgetCLSID(String widgetCLSID) {
        this.widgetCLSID = widgetCLSID;
    }

    public String getWidgetKey() {
        return widgetKey;
    }

    public void setWidgetKey(String widgetKey) {
        this.widgetKey = widgetKey;
    }

    public WidgetBaseViewBag getParameters2() {
        return parameters2;
    }

    /**
     * Builds a bag from an XML string; if parsing throws XmlPullParserException or IOException the
     * stack trace is printed and the previous bag is kept, so a bad string leaves the earlier
     * parameters in place.
     */
    public void setParameters2(String parameters2) {
        WidgetParametersParser parser = new WidgetParametersParser();
        try {
            this.parameters2 = parser.parse(new StringReader(parameters2));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the bag as given; passing null makes the parameter getters use their fallbacks and
     * turns off the slider geometry adjustment.
     */
    public void setParameters2(WidgetBaseViewBag parameters2) {
        this.parameters2 = parameters2;
    }

    public int getCornerRadius() {
        return corner_radius;
    }

    public void setCornerRadius(int corner_radius) {
        this.corner_radius = corner_radius;
    }

    public boolean getGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public int getGradientAngle() {
        return gradient_angle;
    }

    public void setGradientAngle(int gradient_angle) {
        this.gradient_angle = gradient_angle;
    }

    public int getTemplateIndex() {
        return templateIndex;
    }

    public void setTemplateIndex(int templateIndex) {
        this.templateIndex = templateIndex;
    }
    //endregion

    /**
     * Recupere les donnes du descriptor envoye en parametre
     *
     * @param descriptor
     */
    public void retrieve(WidgetDescriptor descriptor) {
        // Does nothing for a null source or one with no widget key, leaving every field of this
        // descriptor unchanged.
        if (descriptor == null || descriptor.widgetKey == null)
            return;

        anchored = descriptor.anchored;
        backgroundAlpha = descriptor.backgroundAlpha;
        pictureAlpha = descriptor.pictureAlpha;
        backgroundColor = descriptor.backgroundColor;
        backgroundColor2 = descriptor.backgroundColor2;
        borderColor = descriptor.borderColor;
        borderWidth = descriptor.borderWidth;
        X = descriptor.X;
        Y = descriptor.Y;
        height = descriptor.height;
        width = descriptor.width;
        showPressing = descriptor.showPressing;
        enable = descriptor.enable;
        fontFamily = descriptor.fontFamily;
        fontSize = descriptor.fontSize;
        // The lists and the bag are copied by reference, so after retrieve both descriptors share
        // them and a change through one shows in the other; the primitive and String fields are
        // independent.
        inputs = descriptor.inputs;
        label = descriptor.label;
        linked = descriptor.linked;
        orderView = descriptor.orderView;
        outputs = descriptor.outputs;
        padding = descriptor.padding;
        pageKey = descriptor.pageKey;
        pageClsid = descriptor.pageClsid;
        parameters2 = descriptor.parameters2;
        projectKey = descriptor.projectKey;
        rotation = descriptor.rotation;
        scaleMode = descriptor.scaleMode;
        shadow = descriptor.shadow;
        shadowDistance = descriptor.shadowDistance;
        siteKey = descriptor.siteKey;
        textAlign = descriptor.textAlign;
        textColor = descriptor.textColor;
        visible = descriptor.visible;
        widgetCLSID = descriptor.widgetCLSID;
        widgetKey = descriptor.widgetKey;
        corner_radius = descriptor.corner_radius;
        gradient = descriptor.gradient;
        gradient_angle = descriptor.gradient_angle;
        templateIndex = descriptor.templateIndex;
    }

    // region WidgetBaseViewBag
    /**
     * View Model des parameters
     */
    public static class WidgetBaseViewBag implements Parcelable {
        /**
         * Every String here is parcelled with writeString, so a null value comes back as null.
         */
        public String widgetName, devc_key, camera_key, room_key, index, url, data__state_clsid, data__selected_item_state_clsid, data__state_clsid_duration, data__state_clsid_time, data__state_clsid_speed, data__target_type, data__target_key, data__prop_numr, data__device_clsid, customStringParam1, customStringParam2, customStringParam3, type, picture_key_on, picture_key_off, widget_medialist_key, granularity, startDate, endDate, chartLineType, chartType, style, buttonStyle, colorOn, colorOff, imageMinus, imagePlus, image, data__city, camera_type;
        /**
         * Kept as an Integer so that "no index" (null) differs from index 0; in a parcel it
         * travels as a decimal string.
         */
        public Integer widget_medialist_index;
        /**
         * sliderCursorSize feeds the outer getX and getWidth when sliderCursorParam is true.
         */
        public int width, height, customColor1, customColor2, customColor3, customColor4, customColor5, customNumberParam1, customNumberParam2, customAlpha1, customAlpha2, sliderCursorColor, sliderCursorSize;
        /**
         * These initial values match the fallbacks the outer getMin, getMax and getStep use for a
         * null bag.
         */
        public float x, y, minimum = 0.0f, maximum = 100.0f, step = 1.0f;
        /**
         * sliderCursorParam switches the outer descriptor's geometry getters to their widened
         * values; tap and showminmax start false here.
         */
        public boolean sliderCursorParam, sliderTap = false, isPainterAnimated = false, last24h, tap, showminmax;
        public ArrayList<PainterText> painterText = new ArrayList<>();
        public Areas areas = new Areas();
        public ArrayList<Color> colors = new ArrayList<>();
        public ArrayList<PainterPicture> pictures = new ArrayList<>();
        public ArrayList<PainterValue> values = new ArrayList<>();

        public WidgetBaseViewBag() {

        }

        /**
         * Reads in the same order as writeToParcel below; any change to one side needs the
         * matching change on the other.
         */
        protected WidgetBaseViewBag(Parcel in) {
            widgetName = in.readString();
            x = in.readFloat();
            y = in.readFloat();
            width = in.readInt();
            height = in.readInt();
            devc_key = in.readString();
            camera_key = in.readString();
            room_key = in.readString();
            index = in.readString();
            data__state_clsid = in.readString();
            data__selected_item_state_clsid = in.readString();
            data__state_clsid_duration = in.readString();
            data__state_clsid_time = in.readString();
            data__state_clsid_speed = in.readString();
            data__target_type = in.readString();
            data__target_key = in.readString();
            data__prop_numr = in.readString();
            data__device_clsid = in.readString();
            url = in.readString();
            customColor1 = in.readInt();
            customColor2 = in.readInt();
            customColor3 = in.readInt();
            customColor4 = in.readInt();
            customColor5 = in.readInt();
            customNumberParam1 = in.readInt();
            customNumberParam2 = in.readInt();
            customAlpha1 = in.readInt();
            customAlpha2 = in.readInt();
            customStringParam1 = in.readString();
            customStringParam2 = in.readString();
            customStringParam3 = in.readString();
            sliderCursorParam = in.readByte() != 0;
            sliderCursorColor = in.readInt();
            sliderCursorSize = in.readInt();
            sliderTap = in.readByte() != 0;
            minimum = in.readFloat();
            maximum = in.readFloat();
            step = in.readFloat();
            type = in.readString();
            picture_key_on = in.readString();
            picture_key_off = in.readString();
            widget_medialist_key = in.readString();
            // The index is read as a string: null gives a null Integer and "3" gives 3; a string
            // that is not a decimal integer makes Integer.parseInt throw NumberFormatException,
            // but writeToParcel only ever writes null or a decimal form.
            String mediaListIndex = in.readString();
            widget_medialist_index = mediaListIndex == null ? null : Integer.valueOf(Integer.parseInt(mediaListIndex));
            granularity = in.readString();
            last24h = in.readByte() != 0;
            startDate = in.readString();
            endDate = in.readString();
            chartLineType = in.readString();
            chartType = in.readString();
            style = in.readString();
            buttonStyle = in.readString();
            tap = in.readByte() != 0;
            showminmax = in.readByte() != 0;
            colorOn = in.readString();
            colorOff = in.readString();
            imageMinus = in.readString();
            imagePlus = in.readString();
            image = in.readString();
            isPainterAnimated = in.readByte() != 0;
            // Each list is created fresh before readList fills it, because readList appends into
            // the supplied list.
            painterText = new ArrayList<PainterText>();
            in.readList(painterText, null);
            // The Areas object comes back from readValue as whatever was written, and may be null
            // if null was written.
            areas = (Areas) in.readValue(null);
            colors = new ArrayList<Color>();
            in.readList(colors, null);
            pictures = new ArrayList<PainterPicture>();
            in.readList(pictures, null);
            values = new ArrayList<PainterValue>();
            in.readList(values, null);
            data__city = in.readString();
            camera_type = in.readString();
        }

        /**
         * Use/override describeContents() to return 0 by default. If any subclasses have FileDescriptors in their Parcel,
         * they should return CONTENTS_FILE_DESCRIPTOR.
         */
        @Override
        public int describeContents() {
            // No file descriptors are written by this bag, so no content flags are reported.
            return 0;
        }

        /**
         * <p>
         * The following entities in the graph have their references
         * followed in processing this method:
         * <ul>
         * <li>Write each primitive field.
         * <li>For objects, recursively invoke writeToParcel,
         * and store the CREATOR for creating an instance in the future.
         * </ul>
         * There are various utility methods to write primitive complex types like Vector.
         * </p>
         * Use write**Array methods to write arrays of objects.
         * Ensure these fields are read in the exact same order in the Parcel constructor
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the bag's parcel layout and must stay in step with the Parcel
            // constructor above.
            dest.writeString(widgetName);
            dest.writeFloat(x);
            dest.writeFloat(y);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(devc_key);
            dest.writeString(camera_key);
            dest.writeString(room_key);
            dest.writeString(index);
            dest.writeString(data__state_clsid);
            dest.writeString(data__selected_item_state_clsid);
            dest.writeString(data__state_clsid_duration);
            dest.writeString(data__state_clsid_time);
            dest.writeString(data__state_clsid_speed);
            dest.writeString(data__target_type);
            dest.writeString(data__target_key);
            dest.writeString(data__prop_numr);
            dest.writeString(data__device_clsid);
            dest.writeString(url);
            dest.writeInt(customColor1);
            dest.writeInt(customColor2);
            dest.writeInt(customColor3);
            dest.writeInt(customColor4);
            dest.writeInt(customColor5);
            dest.writeInt(customNumberParam1);
            dest.writeInt(customNumberParam2);
            dest.writeInt(customAlpha1);
            dest.writeInt(customAlpha2);
            dest.writeString(customStringParam1);
            dest.writeString(customStringParam2);
            dest.writeString(customStringParam3);
            dest.writeByte((byte) (sliderCursorParam ? 1 : 0));
            dest.writeInt(sliderCursorColor);
            dest.writeInt(sliderCursorSize);
            dest.writeByte((byte) (sliderTap ? 1 : 0));
            dest.writeFloat(minimum);
            dest.writeFloat(maximum);
            dest.writeFloat(step);
            dest.writeString(type);
            dest.writeString(picture_key_on);
            dest.writeString(picture_key_off);
            dest.writeString(widget_medialist_key);
            // The Integer is turned into text for writeString, for example 3 becomes "3", and null
            // stays null so the reader can restore a null index.
            dest.writeString(widget_medialist_index == null ? null : "" + widget_medialist_index);
            dest.writeString(granularity);
            dest.writeByte((byte) (last24h ? 1 : 0));
            dest.writeString(startDate);
            dest.writeString(endDate);
            dest.writeString(chartLineType);
            dest.writeString(chartType);
            dest.writeString(style);
            dest.writeString(buttonStyle);
            dest.writeByte((byte) (tap ? 1 : 0));
            dest.writeByte((byte) (showminmax ? 1 : 0));
            dest.writeString(colorOn);
            dest.writeString(colorOff);
            dest.writeString(imageMinus);
            dest.writeString(imagePlus);
            dest.writeString(image);
            dest.writeByte((byte) (isPainterAnimated ? 1 : 0));
            // The painter lists and Areas are written as generic values; their element classes are
            // Serializable, which lets Parcel store them when no more specific type applies.
            dest.writeList(painterText);
            dest.writeValue(areas);
            dest.writeList(colors);
            dest.writeList(pictures);
            dest.writeList(values);
            dest.writeString(data__city);
            dest.writeString(camera_type);
        }

        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         * <p/>
         * If you don't do this, you will get an exception when your app tries to unmarshall your data from the Parcel object.
         */
        public static final Parcelable.Creator<WidgetBaseViewBag> CREATOR = new Parcelable.Creator<WidgetBaseViewBag>() {
            /**
             * Return a new WidgetBaseViewBag instance using the Parcel to initialise the variables
             *
             * @param in The parcel from which to read this entity
             * @return a new WidgetBaseViewBag instance
             */
            @Override
            public WidgetBaseViewBag createFromParcel(Parcel in) {
                // Delegates to the bag's protected Parcel constructor.
                return new WidgetBaseViewBag(in);
            }

            @Override
            public WidgetBaseViewBag[] newArray(int size) {
                // Used when unparcelling arrays of bags; slots start null.
                return new WidgetBaseViewBag[size];
            }
        };

        /**
         * One conditional text entry for a painter; Serializable so it can be written into a
         * parcel inside the painterText list, and showValue starts true.
         */
        public static class PainterText implements Serializable {
            public WidgetCondition type;
            public String content, prefix, suffix, formatter, conditionOn, conditionValue, additionalValue;
            public boolean showValue = true;
        }

        /**
         * A grid layout given as column and row counts plus the list of Area cells; it travels in
         * a parcel as a single serialized value.
         */
        public static class Areas implements Serializable {
            public int columnCount;
            public int rowCount;
            public ArrayList<Area> areas = new ArrayList<>();
        }

        /**
         * One computed value: an operation applied to the named inputs, with a result type and
         * result value; when parcelled, resultValue must be null or Serializable, since Java
         * serialization writes the whole object graph.
         */
        public static class PainterValue implements Serializable {
            public Operation operation;
            public String id, name;
            public ArrayList<String> inputs = new ArrayList<>();
            public StateDataTypeEnum resultType;
            public Object resultValue;
        }

        /**
         * One conditional picture entry for a painter, with the picture key, condition fields and
         * an animation delay; Serializable so it can go into the pictures list of a parcel.
         */
        public static class PainterPicture implements Serializable {
            public WidgetCondition type;
            public String key, value, conditionOn, additionalValue;
            public int animationDelay;
        }
    }
    // endregion
}
