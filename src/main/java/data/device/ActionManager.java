/*
 * Reads and writes device actions through an Android ContentResolver, addressing them with
 * AppContract.ActionContract URIs and converting result cursors into ActionDAO objects via
 * AppContractUtils. Each query closes its cursor after conversion. Creation inserts and then
 * re-reads the returned URI. The resolver sits in a static field, so every instance uses the one
 * passed to the most recent constructor.
 */
package data.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionManager {
    /*---------------- ContentResolver ----------------*/

    private static ContentResolver _contentResolver;

    public ActionManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    /*---------------- Properties ----------------*/

    private static Logger log = LoggerFactory.getLogger(DeviceManager.class);

    /*---------------- Methods ----------------*/

    public List<ActionDAO> getActionList() {
        Cursor c = _contentResolver.query(AppContract.ActionContract.URI, AppContract.ACTION_WITHALL_OBJECT,
                null, null, null);
        List<ActionDAO> al = AppContractUtils.getActionFromCursor(c);
        if (c != null)
            c.close();
        return al;
    }

    /**
     * Filters in memory: it loads every action, then keeps those whose device_id matches. The
     * result is a new list, empty when nothing matches.
     */
    public List<ActionDAO> getActionListByDevice(long deviceId) {
        List<ActionDAO> actList = getActionList();
        List<ActionDAO> actListOut = new ArrayList<ActionDAO>();
        for (ActionDAO act : actList){
            if (act.device_id() == deviceId){
                actListOut.add(act);
            }
        }
        return actListOut;
    }

    public ActionDAO getAction(long uid) {
        // The uid is written directly into the selection text and no selectionArgs are passed.
        // Only the first matching row is converted.
        Cursor c = _contentResolver.query(AppContract.ActionContract.URI, AppContract.ACTION_WITHALL_OBJECT,
                "_id=\"" + uid + "\"",
                null, null);
        ActionDAO act = AppContractUtils.getFirstActionFromCursor(c);
        if (c != null)
            c.close();
        return act;
    }

    public ActionDAO createAction(Long account_uid, Long device_id, String pro_clsid_str,String act_clsid_str,String label) {
        ContentValues actionValues = new ContentValues();
        actionValues.put("prop_clsid", pro_clsid_str);
        actionValues.put("action_clsid", act_clsid_str);
        actionValues.put("label", label);
        actionValues.put("device_id",device_id);


        // The insert targets the account-level URI. A null URI back from the resolver means no row
        // was created, and null is returned without querying.
        Uri insertUri = AppContract.ActionContract.getUri(account_uid);
        Uri ActionIdUri = _contentResolver.insert(insertUri, actionValues);

        if (ActionIdUri != null) {
            log.debug("[create] ActionIdUri={}", ActionIdUri.toString());
            // Re-reading through the returned row URI yields the action as stored, including its
            // assigned _id, rather than an object built from the input values.
            Cursor cursorAction = _contentResolver.query(
                    ActionIdUri,
                    null, null, null, null);
            ActionDAO action = AppContractUtils.getFirstActionFromCursor(cursorAction);
            if (cursorAction != null)
                cursorAction.close();
            return action;
        }
        log.debug("[create] ActionIdUri is null!");
        return null;
    }

    public void delete(long account_uid, long action_id) {
        Uri deleteUri = AppContract.ActionContract.getActionUri(account_uid, action_id);
        _contentResolver.delete(deleteUri,null,null);
    }

    public void deleteAll(long account_uid) {
        Uri deleteUri = AppContract.ActionContract.getUri(account_uid);
        _contentResolver.delete(deleteUri,null,null);
    }

    public int update( Long account_uid, Long device_id, String pro_clsid_str,String act_clsid_str,String label) {
        ContentValues actionValues = new ContentValues();
        actionValues.put("prop_clsid", pro_clsid_str);
        actionValues.put("action_clsid", act_clsid_str);
        actionValues.put("label", label);
        actionValues.put("device_id",device_id);

        Uri updateUri = AppContract.ActionContract.getUri(account_uid);
        // The selection device_id=<device_id> chooses the rows to change, and the resolver's count
        // of updated rows is returned.
        return _contentResolver.update(updateUri,actionValues,"device_id="+device_id, null);
    }
}
