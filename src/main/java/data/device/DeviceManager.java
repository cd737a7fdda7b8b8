/*
 * Wraps a ContentResolver to read, create, update and delete device rows through the app's content
 * provider uris. Reads turn the cursor into DeviceDAO objects through AppContractUtils and then
 * close it. createDevice inserts and then re-reads the returned uri to get the stored row. The
 * resolver sits in a static field, so constructing a new manager replaces the resolver that every
 * instance uses.
 */
package data.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the devices stored in the content provider
 */
public class DeviceManager {
    // Log
    private static Logger log = LoggerFactory.getLogger(DeviceManager.class);

    private static ContentResolver _contentResolver;

    public DeviceManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    public List<DeviceDAO> getDeviceList() {
        // The whole device table is read with the DEVICE_WITHALL_OBJECT projection. The cursor is
        // closed only after the list is built, because the conversion reads from it.
        Cursor cursor = _contentResolver.query(AppContract.DeviceContract.URI, AppContract.DEVICE_WITHALL_OBJECT, null, null, null);
        List<DeviceDAO> deviceDaoList = AppContractUtils.getDeviceFromCursor(cursor);
        if(cursor != null) cursor.close();
        return deviceDaoList;
    }

    public List<DeviceDAO> getDeviceListByAccount(long accountUid) {
        // The account uid is written straight into the selection as a number, e.g. account_uid=42.
        Cursor cursor = _contentResolver.query(AppContract.DeviceContract.URI, AppContract.DEVICE_WITHALL_OBJECT, "account_uid=" + accountUid, null, null);
        List<DeviceDAO> deviceDaoList = AppContractUtils.getDeviceFromCursor(cursor);
        if(cursor != null) cursor.close();
        return deviceDaoList;
    }

    public DeviceDAO getDeviceByKey(String device_key) {
        // Each getDeviceList call runs a new query of every device. The first device whose key
        // equals the argument is returned, otherwise null.
        if (!getDeviceList().isEmpty() && getDeviceList() != null) {
            for (DeviceDAO deviceDAO : getDeviceList()) {
                if (deviceDAO.device_key().equals(device_key)) {
                    return deviceDAO;
                }
            }
        }
        return null;

    }

    public DeviceDAO getDevice(long idDevice){

        // The id is placed in quotes, giving a selection such as _id="7", and only the first row
        // of the cursor is converted.
        Cursor cursor = _contentResolver.query(AppContract.DeviceContract.URI, AppContract.DEVICE_WITHALL_OBJECT, "_id=" + "\"" + idDevice + "\"", null, null);

        DeviceDAO deviceDAO = AppContractUtils.getFirstDeviceFromCursor(cursor);
        if(cursor != null) cursor.close();

        return deviceDAO;
    }

    public DeviceDAO createDevice(Long accountUid, String device_key, String device_clsid, String room_label, String label, String picture_key, String prot_clsid, String alarm, String feedback_enable) {
        Uri uri = null;
        ContentValues values = new ContentValues();
        values.put("account_uid", accountUid);
        values.put("device_key", device_key);
        values.put("device_clsid", device_clsid);
        values.put("room_label", room_label);
        values.put("label", label);
        values.put("picture_key", picture_key);
        values.put("prot_clsid", prot_clsid);
        values.put("alarm", alarm);
        values.put("feedback_enabl", feedback_enable);


        // The insert goes to the account's device uri, and the account uid is also stored in the
        // account_uid column.
        Uri accountDeviceLink = AppContract.DeviceContract.getUri(accountUid);
        DeviceDAO device = null;
        uri = _contentResolver.insert(accountDeviceLink, values);
        if(uri != null) {
            log.debug("[create] DeviceIdUri={}", uri.toString());
            // Re-reading the returned uri yields the row as stored, including its generated _id,
            // rather than only the values sent.
            Cursor cursor = _contentResolver.query(uri, null, null, null, null);
            device = AppContractUtils.getFirstDeviceFromCursor(cursor);
            if(cursor != null) cursor.close();
        }
        else {
            log.debug("[create] DeviceIdUri is null!");
        }
        return device;
    }

    public void delete(long accountUid, long idDevice) {
        Uri deviceLink = AppContract.DeviceContract.getUriWithId(accountUid, idDevice);
        _contentResolver.delete(deviceLink, null, null);
    }

    public void deleteAll(long accountUid) {
        Uri deviceLink = AppContract.DeviceContract.getUri(accountUid);
        _contentResolver.delete(deviceLink, null, null);
    }

    public int update(Long accountUid, String device_key, String device_clsid, String room_label, String label, String picture_key, String prot_clsid, String alarm, String feedback_enable) {
        ContentValues values = new ContentValues();
        values.put("account_uid", accountUid);
        values.put("device_key", device_key);
        values.put("device_clsid", device_clsid);
        values.put("room_label", room_label);
        values.put("label", label);
        values.put("picture_key", picture_key);
        values.put("prot_clsid", prot_clsid);
        values.put("alarm", alarm);
        values.put("feedback_enabl", feedback_enable);

        Uri deviceWithAccountLink = AppContract.DeviceContract.getUri(accountUid);
        // A non-null key is passed as a bound argument to match rows by device_key. The return is
        // the row count reported by the resolver.
        String selection = device_key == null ? "device_key=null" : "device_key=?";
        String[] selectionArgs = device_key == null ? null : new String[]{device_key};
        return _contentResolver.update(deviceWithAccountLink, values, selection, selectionArgs);

    }

}
