/*
 * Looks up feedback rows of the demo device-action table for one device, property class id and
 * action class id and returns them as an array of LDDeviceActionFeed. It first also filters on the
 * PropNumr column; if that query or the row mapping throws, it closes the cursor and repeats the
 * lookup without that condition, so a table lacking the column still yields results. The
 * PropNumrState column is copied only when the cursor has it.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.demo.LDDeviceActionFeed;

public class DEMODeviceActionFeedDAL extends BaseDemoDBDAL {

    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_ID = "Id";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_VALEUR = "Valeur";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_DEVICEKEY = "DeviceKey";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_SITEKEY = "SiteKey";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_STATECLSID = "StateClsid";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_ACTIONCLSID = "ActionClsid";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_PROPCLSID = "PropClsid";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_PARAM = "Param";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_ISVAL = "IsVal";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR_STATE = "PropNumrState";
    private static final String COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR = "PropNumr";


    private static final String TABLE_NAME = "DEMODeviceActionFeedback";

    public DEMODeviceActionFeedDAL(Context context) {
        super(context);
    }

    /**
     * Results come back as an array sized to the match count. Because the finally block returns,
     * an exception in the fallback is not passed on; the caller then gets feeds as last assigned,
     * which may be null or a partly filled array.
     */
    public LDDeviceActionFeed[] getBydeviceKeyAndPropCLISDAndActionClsid(String deviceKey, String propClsid, String actionClsid, String propNumr){
        String where = COLUMN_DEVICE_ACTION_FEEDBACK_DEVICEKEY+"=? " +
                "AND " +COLUMN_DEVICE_ACTION_FEEDBACK_PROPCLSID+"=? "+
                "AND " +COLUMN_DEVICE_ACTION_FEEDBACK_ACTIONCLSID+"=? "+
                "AND " +COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR+"=? ";

        // Declared outside the try so the catch can close a cursor the first attempt left open and
        // the finally can return the result.
        Cursor res = null;
        LDDeviceActionFeed[] feeds = null;

        try {
            // propNumr + "" leaves a string unchanged but turns null into the text "null", which
            // is then bound as the fourth argument.
            res = getOpenedDB().query(TABLE_NAME,
                    null,
                    where ,
                    new String[]{deviceKey, propClsid, actionClsid, propNumr + ""},
                    null,
                    null,
                    null,
                    null);
             // Sized from getCount so feeds[i] is filled once per row; i never passes the count
             // because moveToNext stops after the last row.
             feeds = new LDDeviceActionFeed[res.getCount()];

            int i = 0;
            while(res.moveToNext())
            {
                LDDeviceActionFeed feed = new LDDeviceActionFeed();

                // Text positions 1 to 7 are checked with isNull first so SQL nulls become Java
                // nulls; position 0 is not read.
                feed.setValeur(res.isNull(1)?null:res.getString(1));
                feed.setDeviceKey(res.isNull(2)?null:res.getString(2));
                feed.setSiteKey(res.isNull(3)?null:res.getString(3));
                feed.setStateClsid(res.isNull(4)?null:res.getString(4));
                feed.setAction_clsid(res.isNull(5)?null:res.getString(5));
                feed.setPropCLSID(res.isNull(6)?null:res.getString(6));
                feed.setParam(res.isNull(7)?null:res.getString(7));
                // Only the stored value 1 counts as true; any other integer gives false.
                feed.setIsval(res.getInt(8)==1);

                // getColumnIndex returns -1 when the column is absent, so the property number is
                // set only when the table has PropNumrState.
                if(res.getColumnIndex(COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR_STATE)>=0)
                {
                    feed.setProp_numr(res.isNull(res.getColumnIndex(COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR_STATE))?null:res.getString(res.getColumnIndex(COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR_STATE)));
                }

                feeds[i] = feed;
                i++;
            }
            res.close();
        }catch (Exception e)
        {
            // Releases the first cursor before the fallback query replaces the res reference.
            if(res != null && !res.isClosed())
            {
                res.close();
            }

            /*Compatibility backward*/
            res = getOpenedDB().query(TABLE_NAME,
                    null,
                    COLUMN_DEVICE_ACTION_FEEDBACK_DEVICEKEY+"=? AND " +
                            COLUMN_DEVICE_ACTION_FEEDBACK_PROPCLSID+"=? AND " +
                            COLUMN_DEVICE_ACTION_FEEDBACK_ACTIONCLSID+"=?"
                    ,
                    new String[]{deviceKey, propClsid, actionClsid},
                    null,
                    null,
                    null,
                    null);

             // Replaces any partly filled array from the first attempt, so rows from the two
             // queries are never mixed.
             feeds = new LDDeviceActionFeed[res.getCount()];

            int i = 0;
            while(res.moveToNext())
            {
                LDDeviceActionFeed feed = new LDDeviceActionFeed();

                feed.setValeur(res.isNull(1)?null:res.getString(1));
                feed.setDeviceKey(res.isNull(2)?null:res.getString(2));
                feed.setSiteKey(res.isNull(3)?null:res.getString(3));
                feed.setStateClsid(res.isNull(4)?null:res.getString(4));
                feed.setAction_clsid(res.isNull(5)?null:res.getString(5));
                feed.setPropCLSID(res.isNull(6)?null:res.getString(6));
                feed.setParam(res.isNull(7)?null:res.getString(7));
                feed.setIsval(res.getInt(8)==1);


                if(res.getColumnIndex(COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR_STATE)>=0)
                {
                    feed.setProp_numr(res.isNull(res.getColumnIndex(COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR_STATE))?null:res.getString(res.getColumnIndex(COLUMN_DEVICE_ACTION_FEEDBACK_PROPNUMR_STATE)));
                }

                feeds[i] = feed;
                i++;
            }
            res.close();
        }
        finally {
            return feeds;
        }
    }

}
