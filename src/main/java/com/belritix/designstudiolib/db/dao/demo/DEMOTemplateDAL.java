/*
 * Builds a Template for a page CLSID from the demo template table and, in demo mode, fills its
 * widget list and layout from the XML held in the template parameters. The query binds the CLSID
 * as an argument, only the first matching row is read, and columns are taken by position.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.Template;
import com.belritix.designstudiolib.parsers.XML.page.GetWidgetObjectListParser;

import data.Session;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParserException;

public class DEMOTemplateDAL extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMOTemplate";
    private static final String COLUMN_TEMPLATE_ID = "Id";
    private static final String COLUMN_TEMPLATE_ORDERVIEW = "Orderview";
    private static final String COLUMN_TEMPLATE_DEFT = "Deft";
    private static final String COLUMN_TEMPLATE_PICTUREKEY = "PictureKey";
    private static final String COLUMN_TEMPLATE_LABEL = "Label";
    private static final String COLUMN_TEMPLATE_PARAMETERS = "Parameters";
    private static final String COLUMN_TEMPLATE_PAGECLSID = "PageClsid";
    private static final String COLUMN_TEMPLATE_TYPE = "Type";

    public DEMOTemplateDAL(Context context) {
        super(context);
    }

    public Template getTemplateFromPageCLSID(String pageCLSID) {
        SQLiteDatabase db = getOpenedDB();

        Cursor cursor = db.query(TABLE_NAME, null,
                COLUMN_TEMPLATE_PAGECLSID + " = ?", new String[]{pageCLSID},
                null, null, null);
        cursor.moveToFirst();
        Template template = new Template();
        template.setPageCLSID(pageCLSID);
        // This check decides whether row data is copied. With no match the template still comes
        // back, holding only the page CLSID and default field values. Columns 0 and 3 are not
        // read.
        if (cursor.moveToFirst()) {
            template.setOrder_view(cursor.getInt(1));
            template.setDefault(cursor.getInt(2) == 1);
            template.setPictureKey(cursor.getString(4));
            template.setLabel(cursor.getString(5));
            template.setParameters(cursor.getString(6));
            template.setType(cursor.getString(7));
        }
        cursor.close();

        // In demo mode, the widgets are parsed from the template parameters
        if(Session.getInstance().isDemo()) {
            try {
                GetWidgetObjectListParser parser = new GetWidgetObjectListParser();
                // Width, height and the widget panel flag are read from the parser after parse, so
                // they depend on that call having run first.
                template.setWidgetDescriptors(parser.parse(new StringReader(template.getParametersString())));
                template.setWidth(parser.getWidth());
                template.setHeight(parser.getHeight());
                template.setWidgetPanelEnabled(parser.getWidgetPanelEnabled());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Every exception is printed and swallowed: the template is still returned,
                // keeping fields set before the failure and leaving the later ones as they were.
                e.printStackTrace();
            }
        }

        return template;
    }
}
