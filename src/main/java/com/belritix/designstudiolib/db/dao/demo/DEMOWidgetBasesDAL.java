/*
 * Reads widget rows from the demo database's DEMOWidget table and turns each row into a
 * WidgetDescriptor. Each of the three lookups (the whole table, the rows for one page, or the one
 * row for a widget key) queries the database returned by getOpenedDB with every column selected,
 * ordered by OrderView. Each then copies the columns into the descriptor by position, not by name.
 * Three columns hold colours as text, and these are parsed as hexadecimal after their first two
 * characters are dropped. Every method closes its cursor before returning, and nothing here writes
 * to the table.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import java.util.ArrayList;

public class DEMOWidgetBasesDAL extends BaseDemoDBDAL {
    /**
     * Of these names, only OrderView, PageKey and Key appear in this class's queries. The row
     * mapping below reads columns by index, so the indices depend on the table's physical column
     * order and not on these constants.
     */
    private static final String COLUMN_WIDGET_ANCHORED = "Anchored";
    private static final String COLUMN_WIDGET_BACKGROUNDALPHA = "BackgroundAlpha";
    private static final String COLUMN_WIDGET_BACKGROUNDCOLOR = "BackgroundColor";
    private static final String COLUMN_WIDGET_BORDERCOLOR = "BorderColor";
    private static final String COLUMN_WIDGET_BORDERWIDTH = "BorderWidth";
    private static final String COLUMN_WIDGET_COORDX = "CoordX";
    private static final String COLUMN_WIDGET_COORDY = "CoordY";
    private static final String COLUMN_WIDGET_DIMH = "DimH";
    private static final String COLUMN_WIDGET_DIMW = "DimW";
    private static final String COLUMN_WIDGET_EFFECT = "Effect";
    private static final String COLUMN_WIDGET_ENABLED = "Enabled";
    private static final String COLUMN_WIDGET_FONTFAMILY = "FontFamily";
    private static final String COLUMN_WIDGET_FONTSIZE = "FontSize";
    private static final String COLUMN_WIDGET_HIDDEN = "Hidden";
    /**
     * Public, unlike the other column names, so code outside this class can refer to the key
     * column of DEMOWidget.
     */
    public final static String COLUMN_WIDGET_KEY = "Key";
    private static final String COLUMN_WIDGET_LABEL = "Label";
    private static final String COLUMN_WIDGET_LINKED = "Linked";
    private static final String COLUMN_WIDGET_ORDERVIEW = "OrderView";
    private static final String COLUMN_WIDGET_PADDING = "Padding";
    private static final String COLUMN_WIDGET_PAGEKEY = "PageKey";
    private static final String COLUMN_WIDGET_PARAMETERS = "Parameters";
    private static final String COLUMN_WIDGET_PROJECTKEY = "ProjectKey";
    private static final String COLUMN_WIDGET_ROTATION = "Rotation";
    private static final String COLUMN_WIDGET_SCALEDMODE = "ScaledMode";
    private static final String COLUMN_WIDGET_SHADOW = "Shadow";
    private static final String COLUMN_WIDGET_SHADOWDISTANCE = "ShadowDistance";
    private static final String COLUMN_WIDGET_SITEKEY = "SiteKey";
    private static final String COLUMN_WIDGET_TEXTALIGN = "TextAlign";
    private static final String COLUMN_WIDGET_TEXTCOLOR = "TextColor";
    private static final String COLUMN_WIDGET_WIDGETCLSID = "WidgetClsid";
    public final static String TABLE_NAME = "DEMOWidget";

    public DEMOWidgetBasesDAL(Context context) {
        super(context);
    }

    /**
     * Returns every widget in the table, sorted by ascending OrderView. On an empty table it
     * returns an empty list rather than null.
     */
    public ArrayList<WidgetDescriptor> getAll(){
        SQLiteDatabase db = this.getOpenedDB();
        // A null column list selects every column in the table's own order, which is what the
        // fixed indices in the loop rely on. The last argument is the ORDER BY clause.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_WIDGET_ORDERVIEW);

        // The list is sized to the row count up front, so adding the rows never grows it.
        ArrayList<WidgetDescriptor> widgets = new ArrayList<WidgetDescriptor>(cursor.getCount());

        while (cursor.moveToNext())
        {
            WidgetDescriptor widget = new WidgetDescriptor();
            // The mapping is positional: index 0 must be the key column, 1 TextAlign, 2 OrderView,
            // and so on up to 29. Inserting or reordering a column in the table shifts every field
            // after it onto the wrong setter.
            widget.setWidgetKey(cursor.getString(0));
            widget.setTextAlign(cursor.getInt(1));
            widget.setOrderView(cursor.getInt(2));
            widget.setWidth(cursor.getInt(3));
            widget.setFontSize(cursor.getInt(4));
            widget.setWidgetCLSID(cursor.getString(5));
            widget.setSiteKey(cursor.getString(6));
            widget.setPadding(cursor.getInt(7));
            widget.setShadowDistance(cursor.getInt(8));
            widget.setFontFamily(cursor.getString(9));
            widget.setRotation(cursor.getInt(10));
            widget.setShadow(cursor.getInt(11));
            widget.setParameters2(cursor.getString(12));
            widget.setLinked(cursor.getInt(13));
            widget.setScaleMode(cursor.getInt(14));
            // The stored colour text loses its first two characters and the rest is read as base
            // 16. For example, "0x00FF00" becomes "00FF00", which is 65280. A null column or a
            // non-hex remainder makes this line throw, as do more than seven hex digits with a
            // leading digit of 8 or above, since the result has to fit in a positive int.
            widget.setBackgroundColor(Integer.parseInt(cursor.getString(15).substring(2), 16));
            widget.setEnable(cursor.getInt(16));
            // Index 17 feeds Y and index 18 feeds X, so the table must hold the Y coordinate
            // before the X coordinate.
            widget.setY(cursor.getInt(17));
            widget.setX(cursor.getInt(18));
            widget.setLabel(cursor.getString(19));
            widget.setProjectKey(cursor.getString(20));
            widget.setPageKey(cursor.getString(21));
            widget.setShowPressing(cursor.getInt(22));
            widget.setBackgroundAlpha(cursor.getInt(23));
            widget.setAnchored(cursor.getInt(24));
            widget.setVisible(cursor.getInt(25));
            widget.setBorderWidth(cursor.getInt(26));
            widget.setHeight(cursor.getInt(27));
            widget.setBorderColor(Integer.parseInt(cursor.getString(28).substring(2), 16));
            widget.setTextColor(Integer.parseInt(cursor.getString(29).substring(2), 16));
            widgets.add(widget);
        }
        // The cursor is closed only after every row has been copied, because reading from it after
        // close would fail.
        cursor.close();

        return (widgets);
    }

    /**
     * Same row mapping as getAll, but limited to widgets whose PageKey equals pageKey, still
     * ordered by OrderView. A page with no widgets gives an empty list.
     */
    public ArrayList<WidgetDescriptor> getByPageKey(String pageKey){
        SQLiteDatabase db = this.getOpenedDB();
        // The key is passed as a bound argument for the "?" placeholder, so its text is compared
        // as a value and never spliced into the SQL.
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_WIDGET_PAGEKEY+"=?", new String[]{pageKey}, null, null, COLUMN_WIDGET_ORDERVIEW);

        ArrayList<WidgetDescriptor> widgets = new ArrayList<WidgetDescriptor>(cursor.getCount());

        while (cursor.moveToNext())
        {
            WidgetDescriptor widget = new WidgetDescriptor();
            widget.setWidgetKey(cursor.getString(0));
            widget.setTextAlign(cursor.getInt(1));
            widget.setOrderView(cursor.getInt(2));
            widget.setWidth(cursor.getInt(3));
            widget.setFontSize(cursor.getInt(4));
            widget.setWidgetCLSID(cursor.getString(5));
            widget.setSiteKey(cursor.getString(6));
            widget.setPadding(cursor.getInt(7));
            widget.setShadowDistance(cursor.getInt(8));
            widget.setFontFamily(cursor.getString(9));
            widget.setRotation(cursor.getInt(10));
            widget.setShadow(cursor.getInt(11));
            widget.setParameters2(cursor.getString(12));
            widget.setLinked(cursor.getInt(13));
            widget.setScaleMode(cursor.getInt(14));
            // Same conversion as in getAll: the first two characters are dropped and the rest is
            // parsed as hex.
            widget.setBackgroundColor(Integer.parseInt(cursor.getString(15).substring(2), 16));
            widget.setEnable(cursor.getInt(16));
            widget.setY(cursor.getInt(17));
            widget.setX(cursor.getInt(18));
            widget.setLabel(cursor.getString(19));
            widget.setProjectKey(cursor.getString(20));
            widget.setPageKey(cursor.getString(21));
            widget.setShowPressing(cursor.getInt(22));
            widget.setBackgroundAlpha(cursor.getInt(23));
            widget.setAnchored(cursor.getInt(24));
            widget.setVisible(cursor.getInt(25));
            widget.setBorderWidth(cursor.getInt(26));
            widget.setHeight(cursor.getInt(27));
            widget.setBorderColor(Integer.parseInt(cursor.getString(28).substring(2), 16));
            widget.setTextColor(Integer.parseInt(cursor.getString(29).substring(2), 16));
            widgets.add(widget);
        }
        cursor.close();

        return (widgets);
    }

    /**
     * Looks up a single widget by its key. It returns null when no row has that key.
     */
    public WidgetDescriptor getByWidgetKey(String widget_key){
        SQLiteDatabase db = this.getOpenedDB();
        // Ordering by OrderView decides which row comes first if the key is not unique. Only that
        // first row, the one with the smallest OrderView, is used.
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_WIDGET_KEY+"=?", new String[]{widget_key}, null, null, COLUMN_WIDGET_ORDERVIEW);

        WidgetDescriptor widget = null;

        // "if" rather than "while" means that at most one descriptor is built, however many rows
        // match.
        if(cursor.moveToNext())
        {
            widget = new WidgetDescriptor();
            widget.setWidgetKey(cursor.getString(0));
            widget.setTextAlign(cursor.getInt(1));
            widget.setOrderView(cursor.getInt(2));
            widget.setWidth(cursor.getInt(3));
            widget.setFontSize(cursor.getInt(4));
            widget.setWidgetCLSID(cursor.getString(5));
            widget.setSiteKey(cursor.getString(6));
            widget.setPadding(cursor.getInt(7));
            widget.setShadowDistance(cursor.getInt(8));
            widget.setFontFamily(cursor.getString(9));
            widget.setRotation(cursor.getInt(10));
            widget.setShadow(cursor.getInt(11));
            widget.setParameters2(cursor.getString(12));
            widget.setLinked(cursor.getInt(13));
            widget.setScaleMode(cursor.getInt(14));
            widget.setBackgroundColor(Integer.parseInt(cursor.getString(15).substring(2), 16));
            widget.setEnable(cursor.getInt(16));
            widget.setY(cursor.getInt(17));
            widget.setX(cursor.getInt(18));
            widget.setLabel(cursor.getString(19));
            widget.setProjectKey(cursor.getString(20));
            widget.setPageKey(cursor.getString(21));
            widget.setShowPressing(cursor.getInt(22));
            widget.setBackgroundAlpha(cursor.getInt(23));
            widget.setAnchored(cursor.getInt(24));
            widget.setVisible(cursor.getInt(25));
            widget.setBorderWidth(cursor.getInt(26));
            widget.setHeight(cursor.getInt(27));
            widget.setBorderColor(Integer.parseInt(cursor.getString(28).substring(2), 16));
            widget.setTextColor(Integer.parseInt(cursor.getString(29).substring(2), 16));
        }
        cursor.close();

        // The result stays null unless a matching row was found, so callers must check for null
        // before using it.
        return (widget);
    }
}
