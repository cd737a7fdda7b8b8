/*
 * Static helpers for the "scenario" table behind a content provider, plus a background reload that
 * refreshes one account's cached data from the server. query, insert and delete work directly on
 * the given database, and the Uri variants take the account uid from the Uri. reloadRequest logs
 * in with the stored account credentials and creates a temporary session row. It then fetches the
 * bookmarked devices and replaces the account's devices, states and actions, then replaces its
 * scenarios with the access list. Last, it deletes the session row.
 */
package data.scenario;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.belritix.business.scenario.ScenarioModel;

import core.provider.AppContract;
import core.provider.BaseCP;

import data.Session;
import data.account.AccountDAO;
import data.account.AccountManager;
import data.account.FavoriteDAO;
import data.account.FavoriteManager;
import data.account.SessionDAO;
import data.account.SessionManager;
import data.device.ActionManager;
import data.device.DeviceDAO;
import data.device.DeviceManager;
import data.device.StateManager;
import data.scenario.request.GetObjectAccessListRequest;

import java.util.ArrayList;
import java.util.List;

import model.scenario.ScenarioDescriptor;

import net.ServiceFactory;
import net.gartania.mobile.model.ActionSOAPReponseData;
import net.gartania.mobile.model.DeviceSOAPReponseData;
import net.gartania.mobile.model.StateSOAPReponseData;
import net.gartania.mobile.request.GetBookmarksRequest;
import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioCP extends BaseCP
{
    private static Logger log = LoggerFactory.getLogger(ScenarioCP.class);

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder)
    {
        // Queries the whole table with no grouping. Any account filter must come from the caller's
        // selection.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("scenario");
        return builder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values)
    {
        long account_uid = AppContract.AccountContract.getAccountUid(uri);
        // db.insert returns -1 on failure, and in that case null is returned instead of a Uri.
        long scenario_uid = db.insert("scenario", null, values);
        log.debug("insert scenario scenario_uid={}", scenario_uid);
        if (scenario_uid != -1)
            return AppContract.ScenarioContract.getUriWithId(account_uid, scenario_uid);

        return null;
    }

    public static int delete(SQLiteDatabase db, @NonNull Uri uri)
    {
        long account_uid = AppContract.AccountContract.getAccountUid(uri);
        return delete(db, account_uid);
    }

    /**
     * Binds account_uid to the DeleteAll statement. Returns 1 whatever number of rows it removed.
     */
    public static int delete(SQLiteDatabase db, long account_uid)
    {
        log.debug("delete scenario account_uid={}", account_uid);
        ScenarioModel.DeleteAll del = new ScenarioModel.DeleteAll(db);
        del.bind(account_uid);
        del.program.execute();
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db)
    {
        log.debug("delete all");
        // A null where clause removes every row of every account. The return value is 1, not a row
        // count.
        db.delete("scenario", null, null);
        return 1;
    }

    public static void reloadRequest(@NonNull final Uri uri, final Context context)
    {
        // Runs the reload without waiting and reports no result. Callers see the new data only
        // through the stored rows.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                long account_uid = AppContract.AccountContract.getAccountUid(uri);
                log.debug("sendRequest account_uid={}", account_uid);
                // A negative uid taken from the Uri ends the reload before any network call.
                if (account_uid < 0)
                    return null;

                AccountDAO accountDAO = new AccountManager(context.getContentResolver()).getAccount(account_uid);

                if (accountDAO == null)
                    return null;

                Session.NetworkAccessType networkAccess = Session.NetworkAccessType.LOCAL;

                log.debug("sendRequest networkAccess={}", networkAccess);

                // Logs in against the account's own URL with its stored site key, user key and
                // password, not with the Session singleton.
                RequestResponse<String> loginResponse = LoginRequest.execute(ServiceFactory.getUserClient(accountDAO.url()), new LoginRequest.LoginArgs(accountDAO.site_key(), accountDAO.user_key(), accountDAO.password()));
                if (loginResponse.isSuccessful)
                {
                    String sessionKey = loginResponse.getValue();
                    if (sessionKey == null)
                        return null;

                    SessionManager sessionManager = new SessionManager(context.getContentResolver());

                    // The session row supplies the hostname, WS port and key for the access-list
                    // request below. It is deleted again at the end.
                    SessionDAO session = sessionManager.createSession(account_uid, Session.NetworkAccessType.LOCAL.toString(), accountDAO.internalAccess(), "8443", "8090", sessionKey);
                    List<FavoriteDAO> favoriteDAOList = new FavoriteManager(context.getContentResolver()).getFavoriteList(account_uid);
                    // Joins the target_key of favourites whose target_type is "1" with ";". Keys A
                    // and B give "A;B", and no matching favourites give "".
                    String bookmarks = "";
                    if (null != favoriteDAOList)
                        for (FavoriteDAO favorite : favoriteDAOList)
                            if (favorite.target_type() != null && favorite.target_type().equals("1"))
                            {
                                if (!bookmarks.equals(""))
                                    bookmarks += ";";
                                bookmarks += favorite.target_key();
                            }
                    new GetBookmarksRequest();
                    GetBookmarksRequest.GetBookmarksRequestResponse response = GetBookmarksRequest.execute(ServiceFactory.getMobileClient(accountDAO.url()), new GetBookmarksRequest.BookmarksArgs(session.sessionKey(), bookmarks, null, null));

                    DeviceManager deviceManager = new DeviceManager(context.getContentResolver());
                    StateManager stateManager = new StateManager(context.getContentResolver());
                    ActionManager actionManager = new ActionManager(context.getContentResolver());

                    // The account's devices, states and actions are all cleared before the
                    // response is read. A null device list therefore leaves the account with none.
                    deviceManager.deleteAll(account_uid);
                    stateManager.deleteAll(account_uid);
                    actionManager.deleteAll(account_uid);

                    List<DeviceSOAPReponseData> deviceSOAPReponseDataList = response.getDataDevices().getData();

                    if (null != deviceSOAPReponseDataList)
                        for (DeviceSOAPReponseData deviceSOAPReponseData : deviceSOAPReponseDataList)
                        {
                            // Each device is created first so that its generated _id can link the
                            // device's states and actions.
                            DeviceDAO deviceDAO = deviceManager.createDevice(account_uid, deviceSOAPReponseData.getDevice_key(), deviceSOAPReponseData.getDevice_clsid(), deviceSOAPReponseData.getRoom_label(), deviceSOAPReponseData.getLabel(), deviceSOAPReponseData.getPicture_key(), deviceSOAPReponseData.getProt_clsid(), deviceSOAPReponseData.getAlarm(), deviceSOAPReponseData.getFeedback_enable());
                            List<StateSOAPReponseData> stateSOAPReponseDataList = deviceSOAPReponseData.getStates().getStates();
                            List<ActionSOAPReponseData> actionSOAPReponseDataList = deviceSOAPReponseData.getActions().getAction();

                            long device_uid = deviceDAO._id();

                            // Only the value and unit of the first entry in each state's value
                            // list are stored.
                            if (null != stateSOAPReponseDataList && !stateSOAPReponseDataList.isEmpty())
                                for (StateSOAPReponseData stateSOAPReponseData : stateSOAPReponseDataList)
                                    stateManager.createState(
                                            account_uid,
                                            device_uid,
                                            stateSOAPReponseData.getState_clsid(),
                                            stateSOAPReponseData.getType(),
                                            stateSOAPReponseData.getValues().getValue().get(0).getValue(),
                                            stateSOAPReponseData.getValues().getValue().get(0).getUnit());

                            if (null != actionSOAPReponseDataList && !actionSOAPReponseDataList.isEmpty())
                                for (ActionSOAPReponseData actionSOAPReponseData : actionSOAPReponseDataList)
                                    actionManager.createAction(
                                            account_uid,
                                            device_uid,
                                            actionSOAPReponseData.getProp_clsid(),
                                            actionSOAPReponseData.getAction_clsid(),
                                            actionSOAPReponseData.getLabel());
                        }

                    // Takes its connection details from the session row and account rather than
                    // from Session. It returns ScenarioDescriptor results.
                    GetObjectAccessListRequest getObjectAccessListRequest = new GetObjectAccessListRequest(session.hostname(), session.portWS(), session.sessionKey(), accountDAO.site_key(), accountDAO.user_key());
                    getObjectAccessListRequest.execute();
                    ArrayList<ScenarioDescriptor> scenarioDescriptors = getObjectAccessListRequest.getResults();

                    ScenarioManager scenarioManager = new ScenarioManager(context.getContentResolver());
                    // Scenarios are cleared only after the null check. A null result keeps the
                    // account's stored scenarios.
                    if (null != scenarioDescriptors)
                    {
                        scenarioManager.deleteAll(account_uid);
                        // Each scenario is stored under this account together with the account's
                        // site_key.
                        for (ScenarioDescriptor scenarioDescriptor : scenarioDescriptors)
                            scenarioManager.createScenario(account_uid, accountDAO.site_key(), scenarioDescriptor);
                    }

                    // Deleted only after every refresh step has run, so the session row exists for
                    // the whole reload.
                    sessionManager.delete(account_uid, session._id());
                }

                return null;
            }
        }.execute();
    }
}
