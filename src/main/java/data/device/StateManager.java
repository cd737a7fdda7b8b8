/*
 * Reads and writes state rows through the content provider. Lookups by device, or by device and
 * class id, fetch every state with getStateList and filter in memory. updateByDeviceId relies on
 * that lookup to find the row id before updating. As with the device manager, the resolver field
 * is static and each constructor call replaces it for all instances.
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

/**
 * Access to the device states stored in the content provider
 */
public class StateManager {

    // Log
    private static Logger log = LoggerFactory.getLogger(DeviceManager.class);

    private static ContentResolver _contentResolver;

    public StateManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    public List<StateDAO> getStateList() {
        Cursor cursor = _contentResolver.query(AppContract.StateContract.URI, AppContract.STATE_WITHALL_OBJECT, null, null, null);
        List<StateDAO> stateList = AppContractUtils.getStateFromCursor(cursor);
        if(cursor != null) cursor.close();
        return stateList;
    }

    public List<StateDAO> getStateListByDevice(long idDevice) {
        List<StateDAO> stateDAOList = new ArrayList<>();

        // Every state is loaded and filtered here; an unknown device yields an empty list.
        for (StateDAO state : getStateList()){
            if (state.device_id() == idDevice){
                stateDAOList.add(state);
            }
        }

        return stateDAOList;
    }

    public long getStateIdByDeviceAndClsid(long device_id, String state_clsid) {

        for (StateDAO state : getStateList()){
            // The constructor rejects a null state_clsid, so equals can be called on it, and a
            // null argument matches nothing. The first match's id is returned, otherwise -1.
            if (state.device_id() == device_id && state.state_clsid().equals(state_clsid)){
                return state._id();
            }
        }
        return -1;


    }

    public StateDAO getState(long idState){
        // The id is quoted in the selection, e.g. _id="3", and the first row is converted before
        // the cursor is closed.
        Cursor cursor = _contentResolver.query(AppContract.StateContract.URI, AppContract.STATE_WITHALL_OBJECT, "_id=" + "\"" + idState + "\"", null, null);

        StateDAO stateDAO = AppContractUtils.getFirstStateFromCursor(cursor);
        if(cursor != null) cursor.close();

        return stateDAO;
    }

    public StateDAO createState(Long accountUid, Long device_id, String state_clsid, String type, String value, String unit) {
        Uri uri = null;
        ContentValues values = new ContentValues();
        values.put("state_clsid", state_clsid);
        values.put("type", type);
        values.put("value", value);
        values.put("unit", unit);
        // No account_uid column is written; the account only chooses the uri the insert goes to.
        values.put("device_id", device_id);

        Uri accountStateLink = AppContract.StateContract.getUri(accountUid);
        StateDAO state = null;
        uri = _contentResolver.insert(accountStateLink, values);
        if(uri != null) {
            log.debug("[create] StateIdUri={}", uri.toString());
            // The uri returned by the insert is queried back to read the stored row with its
            // generated id. Null is returned when the insert yields no uri.
            Cursor cursor = _contentResolver.query(uri, null, null, null, null);
            state = AppContractUtils.getFirstStateFromCursor(cursor);
            if(cursor != null) cursor.close();
        }
        else {
            log.debug("[create] StateIdUri is null!");
        }
        return state;
    }

    public void delete(long accountUid, long id) {
        Uri stateLink = AppContract.StateContract.getStateUri(accountUid, id);
        _contentResolver.delete(stateLink, null, null);
    }

    public void deleteAll(long accountUid) {
        Uri stateLink = AppContract.StateContract.getUri(accountUid);
        _contentResolver.delete(stateLink, null, null);
    }


    public int updateByDeviceId(Long accountUid,Long device_id, String state_clsid, String type, String value, String unit) {
        ContentValues values = new ContentValues();
        values.put("state_clsid", state_clsid);
        values.put("type", type);
        values.put("value", value);
        values.put("unit", unit);
        values.put("device_id", device_id);

        long state_id = getStateIdByDeviceAndClsid(device_id,state_clsid);
        // -1 signals that no state with this device and class id exists, as distinct from 0 rows
        // updated by the resolver.
        if (state_id < 0) return -1;

        Uri stateIdLink = AppContract.StateContract.getStateUri(accountUid, state_id);
        // The uri names the row found above, and the selection device_id=<id> is added. All five
        // columns, device_id included, are rewritten with the given values.
        return _contentResolver.update(stateIdLink, values, "device_id=" + device_id, null);

    }

}
