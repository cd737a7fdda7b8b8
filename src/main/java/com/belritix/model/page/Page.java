/*
 * Carries one page of the project between the data layer, the screens and saved state. Plain
 * setters fill it piece by piece, while the long constructor fills every field at once and
 * resolves missing sizes against the screen. The parameters text is parsed into a Parameters
 * object each time it is set, and both forms are kept so the text can travel in a Parcel and be
 * parsed again on the other side. writeToParcel and Page(Parcel) must keep the same order of ints,
 * flag array, string array and key list.
 */
package com.belritix.model.page;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One page of the design-studio project, as sent by Page/GetPageObjectList or read from the demo
 * database. Width and height are in design units: the page fragment scales them to its container.
 * The loading flags are set by the screens while the page is shown.
 */
public class Page implements Parcelable {

    /**
     * Display options read from the page's parameters text: each known element's text fills its
     * field, others are ignored. A field stays null when its element is absent.
     */
    public static class Parameters {
        /**
         * 0 crops, 1 stretches, 2 fits the background.
         */
        public Integer scaleMode;
        /**
         * True shrinks the page itself to the scaled design.
         */
        public Boolean adjustment;

        /**
         * Returns null only for null or blank text. Otherwise a Parameters object is returned even
         * when parsing fails, holding whatever fields were read before the error.
         */
        static Parameters parse(String text) {
            if (text == null || text.trim().length() == 0)
                return null;
            Parameters parameters = new Parameters();
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader(text));
                // Holds the name of the most recently opened element; each text event is credited
                // to it.
                String name = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        name = parser.getName();
                    } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                        // For example,
                        // "<p><scaleMode>2</scaleMode><adjustment>true</adjustment></p>" gives
                        // scaleMode 2 and adjustment true, and the unknown element p is passed
                        // over. Whitespace between tags is skipped, and any adjustment text other
                        // than "true" (in any case) gives false.
                        if (name.equals("scaleMode"))
                            parameters.scaleMode = Integer.parseInt(parser.getText().trim());
                        else if (name.equals("adjustment"))
                            parameters.adjustment = Boolean.parseBoolean(parser.getText().trim());
                    }
                }
            } catch (XmlPullParserException | IOException | NumberFormatException e) {
                // A malformed document or a non-numeric scaleMode stops the loop here. For
                // example, "<scaleMode>x</scaleMode><adjustment>true</adjustment>" leaves both
                // fields null, because adjustment comes after the failure.
                e.printStackTrace();
            }
            return parameters;
        }
    }

    private int x;
    private int y;
    private boolean isDefault;
    private String deviceCLSID;
    private String deviceKey;
    /**
     * Design height. setHeight replaces a value of 0 or less with the screen height, but the
     * no-argument constructor leaves it 0 until a setter runs.
     */
    private int height;
    private int width;
    /**
     * Stored inverted: the constructor receives enable and keeps !enable.
     */
    private boolean disabled;
    private boolean hideBackground;
    private String label;
    private boolean main;
    private int orderView;
    private String pageCLSID;
    private String pageKey;
    /**
     * The raw text is kept beside its parsed form so that writeToParcel can send it.
     */
    private String parametersText;
    private Parameters parameters;
    private String parentKey;
    private String pictureKey;
    private String projectKey;
    private boolean remoteControl;
    private String resume;
    private String roomKey;
    private String siteKey;
    private boolean visible;
    private boolean widgetPanelEnabled;
    private boolean isStatic;
    /**
     * Keys of the pages a static page applies to; empty means every page.
     */
    private final ArrayList<String> staticPageApplyList = new ArrayList<>();

    /**
     * Screen state rather than page data, yet it is carried in the Parcel so a restored page keeps
     * it.
     */
    private boolean devicesLoaded;
    private boolean widgetsLoaded;

    public Page() {
    }

    /**
     * Arguments in the order of the page's fields (dimensions: height, then width).
     */
    public Page(Context context, int x, int y, boolean isDefault, String deviceCLSID, String deviceKey, int height, int width,
                boolean enable, boolean hideBackground, String label, boolean main, int orderView, String pageCLSID, String pageKey,
                String parameters, String parentKey, String pictureKey, String projectKey, boolean remoteControl, String resume,
                String roomKey, String siteKey, boolean visible, boolean widgetPanelEnabled, boolean isStatic) {
        this.x = x;
        this.y = y;
        this.isDefault = isDefault;
        this.deviceCLSID = deviceCLSID;
        this.deviceKey = deviceKey;
        // The context is only read when a size is 0 or less, so a null context is accepted when
        // both sizes are positive.
        setHeight(context, height);
        setWidth(context, width);
        this.disabled = !enable;
        this.hideBackground = hideBackground;
        this.label = label;
        this.main = main;
        this.orderView = orderView;
        this.pageCLSID = pageCLSID;
        this.pageKey = pageKey;
        // Goes through setParameters so the parsed form always matches the stored text.
        setParameters(parameters);
        this.parentKey = parentKey;
        this.pictureKey = pictureKey;
        this.projectKey = projectKey;
        this.remoteControl = remoteControl;
        this.resume = resume;
        this.roomKey = roomKey;
        this.siteKey = siteKey;
        this.visible = visible;
        this.widgetPanelEnabled = widgetPanelEnabled;
        this.isStatic = isStatic;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getDeviceCLSID() {
        return deviceCLSID;
    }

    public void setDeviceCLSID(String deviceCLSID) {
        this.deviceCLSID = deviceCLSID;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A size of 0 or less (not given) takes the screen's height in pixels.
     */
    public void setHeight(Context context, int height) {
        // For example, height 0 on a 1920-pixel-high screen gives 1920, while height 800 stays
        // 800.
        this.height = height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getWidth() {
        return width;
    }

    /**
     * A size of 0 or less (not given) takes the screen's width in pixels.
     */
    public void setWidth(Context context, int width) {
        this.width = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean getHideBackground() {
        return hideBackground;
    }

    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public int getOrderView() {
        return orderView;
    }

    public void setOrderView(int orderView) {
        this.orderView = orderView;
    }

    public void setPageCLSID(String pageCLSID) {
        this.pageCLSID = pageCLSID;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    /**
     * Returns null when the parameters text was null or blank.
     */
    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        // A null text clears both the text and the parsed form.
        this.parametersText = parameters;
        this.parameters = Parameters.parse(parameters);
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getPictureKey() {
        return pictureKey;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public boolean isRemoteControl() {
        return remoteControl;
    }

    public void setRemoteControl(boolean remoteControl) {
        this.remoteControl = remoteControl;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isWidgetPanelEnabled() {
        return widgetPanelEnabled;
    }

    public void setWidgetPanelEnabled(boolean widgetPanelEnabled) {
        this.widgetPanelEnabled = widgetPanelEnabled;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show in the page and in its Parcel.
     */
    public ArrayList<String> getStaticPageApplyList() {
        return staticPageApplyList;
    }

    /**
     * Duplicates are not checked; the same key can appear twice.
     */
    public void addStaticPageApplyKey(String key) {
        staticPageApplyList.add(key);
    }

    public boolean isDevicesLoaded() {
        return devicesLoaded;
    }

    public void setDevicesLoaded(boolean devicesLoaded) {
        this.devicesLoaded = devicesLoaded;
    }

    public boolean isWidgetsLoaded() {
        return widgetsLoaded;
    }

    public void setWidgetsLoaded(boolean widgetsLoaded) {
        this.widgetsLoaded = widgetsLoaded;
    }

    @Override
    public int describeContents() {
        // The Parcel holds no file descriptors, so no content flags are needed.
        return 0;
    }

    /**
     * The parameters go as their text and are parsed again on reading. Keep the order in step
     * with Page(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(orderView);
        // The flags go as one array of ten in a fixed order, and Page(Parcel) reads them back by
        // index. A new flag must take the same position on both sides.
        dest.writeBooleanArray(new boolean[]{isDefault, disabled, hideBackground, main, remoteControl, visible,
                widgetPanelEnabled, isStatic, devicesLoaded, widgetsLoaded});
        // Twelve strings in a fixed order; index 5 is the parameters text, which may be null.
        dest.writeStringArray(new String[]{deviceCLSID, deviceKey, label, pageCLSID, pageKey, parametersText, parentKey,
                pictureKey, projectKey, resume, roomKey, siteKey});
        // The list of keys goes last, after the string array.
        dest.writeStringList(staticPageApplyList);
    }

    /**
     * The sizes are read raw instead of through setHeight and setWidth, because they were resolved
     * before writing and no Context is available here.
     */
    protected Page(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        height = in.readInt();
        width = in.readInt();
        orderView = in.readInt();
        boolean[] flags = in.createBooleanArray();
        isDefault = flags[0];
        disabled = flags[1];
        hideBackground = flags[2];
        main = flags[3];
        remoteControl = flags[4];
        visible = flags[5];
        widgetPanelEnabled = flags[6];
        isStatic = flags[7];
        devicesLoaded = flags[8];
        widgetsLoaded = flags[9];
        String[] texts = in.createStringArray();
        deviceCLSID = texts[0];
        deviceKey = texts[1];
        label = texts[2];
        pageCLSID = texts[3];
        pageKey = texts[4];
        // The text is parsed again, so the Parameters object itself never crosses the Parcel.
        setParameters(texts[5]);
        parentKey = texts[6];
        pictureKey = texts[7];
        projectKey = texts[8];
        resume = texts[9];
        roomKey = texts[10];
        siteKey = texts[11];
        // Appends the keys, in order, to the empty final list.
        in.readStringList(staticPageApplyList);
    }

    /**
     * Android looks for a public static CREATOR field to rebuild Parcelable objects.
     */
    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel source) {
            return new Page(source);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
