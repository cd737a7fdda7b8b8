/*
 * Copies an account's devices and scenarios from remote services into the app's content provider,
 * with each entry point doing its work in its own AsyncTask. Every task follows the same path:
 * check the uid, load the account row, log in with the account's site key, user key and password,
 * and store the returned session key as a LOCAL session row. The device sync sends the
 * semicolon-joined keys of the account's type "1" favorites to the bookmarks request. It then
 * updates the states of devices already in the provider, or creates new devices with their states
 * and actions. The scenario sync replaces the account's stored scenarios with those from the
 * object access list request, and the combined method runs both syncs under one login.
 */
package core.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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
import data.scenario.ScenarioCP;
import data.scenario.ScenarioManager;
import data.scenario.request.GetObjectAccessListRequest;

import java.util.ArrayList;
import java.util.List;

import model.scenario.ScenarioDescriptor;

import net.ServiceFactory;
import net.gartania.mobile.model.ActionSOAPReponseData;
import net.gartania.mobile.model.DeviceSOAPReponseData;
import net.gartania.mobile.model.StateSOAPReponseData;
import net.gartania.mobile.model.ValueSOAPResponseData;
import net.gartania.mobile.request.GetBookmarksRequest;
import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class keeps no per-call state; each task builds fresh managers from the given context's
 * content resolver, so calls interact only through the provider rows they read and write.
 */
public class ContentProviderManager {
    /**
     * Tag for android.util.Log; the slf4j logger below records the same progress through a
     * separate channel.
     */
    private static final String TAG =  "Wear/CProviderManager";

    /**
     * The logger is registered under the ScenarioCP class name, so its output is filed under that
     * category rather than under this class.
     */
    private static Logger log = LoggerFactory.getLogger(ScenarioCP.class);

    /*
     * Init devices CP
     */
    public static void initDevices (final Context context, final long account_uid) {
        // All work happens in doInBackground off the calling thread, so initDevices returns at
        // once and gives the caller neither a result nor a completion signal; the context is
        // captured only to reach its content resolver.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                Log.d(TAG, "initDevices");
                log.debug("sendRequest account_uid={}", account_uid);

                //check account_uid param
                if (account_uid < 0) {
                    // A negative uid ends the task without any network call; zero or positive
                    // values go on to the account lookup.
                    return null;
                }

                //check account row exists
                AccountManager accountManager = new AccountManager(context.getContentResolver());
                AccountDAO account =accountManager.getAccount(account_uid);
                if (account == null) {
                    // An unknown uid also ends the task silently, before the login request is
                    // sent.
                    return null;
                }

                //use local network access
                Session.NetworkAccessType networkAccess = Session.NetworkAccessType.LOCAL;
                // This variable is only logged; the session below is created by passing the LOCAL
                // constant's name directly.
                log.debug("sendRequest networkAccess={}", networkAccess);

                // do a "login" request in order to get the session key
                RequestResponse loginRequestResponse = LoginRequest.execute(ServiceFactory.getUserClient(account.url()),
                        new LoginRequest.LoginArgs(account.site_key(), account.user_key(), account.password()));
                // On a failed login nothing below runs and the provider is left unchanged.
                if (loginRequestResponse.isSuccessful) {
                    String sessionKey = loginRequestResponse.getValue();
                    // A successful response that carries no value is treated like a failure, so no
                    // session row is written without a key.
                    if (sessionKey == null) {
                        return null;
                    }
                    // create session in CP
                    SessionManager sessionManager = new SessionManager(context.getContentResolver());
                    // The session uses the account's internal access address with the fixed ports
                    // "8443" and "8090"; its stored key, not the local sessionKey variable, is
                    // what the bookmarks request reads.
                    SessionDAO session = sessionManager.createSession(account_uid, Session.NetworkAccessType.LOCAL.toString(), account.internalAccess(), "8443", "8090", sessionKey);

                    // retrieve the keys of all favorites of target type "1" (semicolon separated)
                    FavoriteManager favoriteManager = new FavoriteManager(context.getContentResolver());
                    List<FavoriteDAO> favoriteDAOList = favoriteManager.getFavoriteList(account_uid);

                    // Stays empty when there are no favorites or the list is null, and then an
                    // empty key string is sent to the bookmarks request.
                    String favoriteList = "";
                    if (favoriteDAOList != null) {
                        for (FavoriteDAO favoriteDAO : favoriteDAOList) {
                            if (favoriteDAO.target_type() != null && favoriteDAO.target_type().equals("1")) {
                                // The separator is added only once something has been collected,
                                // so keys A and B of type "1" plus key C of type "2" give "A;B".
                                // An empty first key leaves the string empty, and the next key
                                // then gets no leading separator.
                                if (!favoriteList.equals(""))
                                    favoriteList += ";";
                                favoriteList += favoriteDAO.target_key();
                            }
                        }
                    }

                    // call GetBookmarks request
                    GetBookmarksRequest  getBookmarksRequest = new GetBookmarksRequest();
                    // Runs synchronously on this background thread against the mobile client for
                    // the account URL; the two null arguments are passed unchanged.
                    GetBookmarksRequest.GetBookmarksRequestResponse bookmarksResponse =
                            getBookmarksRequest.execute(ServiceFactory.getMobileClient(account.url()),
                                    new GetBookmarksRequest.BookmarksArgs(session.sessionKey(), favoriteList, null, null));

                    DeviceManager deviceManager = new DeviceManager(context.getContentResolver());
                    StateManager stateManager = new StateManager(context.getContentResolver());
                    ActionManager actionManager = new ActionManager(context.getContentResolver());

                    // A failed request (no device data) or a null device list skips the whole
                    // device sync.
                    List<DeviceSOAPReponseData> devices = bookmarksResponse.getDataDevices() != null ? bookmarksResponse.getDataDevices().getData() : null;
                    if (devices != null) {
                        // update existing devices or create new ones
                        for (DeviceSOAPReponseData device : devices) {
                            // The lookup uses the device key alone and runs again on the next line
                            // to obtain the row, so a key already stored for any account counts as
                            // an existing device.
                            if (deviceManager.getDeviceByKey(device.getDevice_key()) != null) {
                                // device found
                                // update all its states
                                DeviceDAO deviceDAO = deviceManager.getDeviceByKey(device.getDevice_key());
                                // getStates() must return a container here; only the inner list
                                // may be null or empty, and in that case the device is left
                                // untouched.
                                List<StateSOAPReponseData> states = device.getStates().getStates();
                                if (states != null && !states.isEmpty()) {
                                    for (StateSOAPReponseData state  : states)   {
                                        // Each state must carry at least one value; only the first
                                        // value and its unit are logged and stored, and any
                                        // further values are ignored.
                                        Log.d(TAG, "updating device with key: " + device.getDevice_key() + "and state: "
                                                + state.getValues().getValue().get(0).getValue()
                                        );
                                        // Existing rows are matched through the device's provider
                                        // id and the state class id; actions of an existing device
                                        // are never updated.
                                        stateManager.updateByDeviceId(account_uid, deviceDAO._id(), state.getState_clsid(), state.getType(), state.getValues().getValue().get(0).getValue(), state.getValues().getValue().get(0).getUnit());
                                    }
                                }
                            } else {
                                // device key not found in CP - this is a new device
                                Log.d(TAG, "creating device with key" + device.getDevice_key());
                                // The returned row's _id links every state and action created
                                // below to this device, so it must be created first.
                                DeviceDAO deviceDAO = deviceManager.createDevice(
                                        account_uid,
                                        device.getDevice_key(),
                                        device.getDevice_clsid(),
                                        device.getRoom_label(),
                                        device.getLabel(),
                                        device.getPicture_key(),
                                        device.getProt_clsid(),
                                        device.getAlarm(),
                                        device.getFeedback_enable()
                                );
                                // For a new device, both the states and the actions containers
                                // must be non-null, because they are read before either list is
                                // checked.
                                List<StateSOAPReponseData> states = device.getStates().getStates();
                                List<ActionSOAPReponseData> actions = device.getActions().getAction();
                                long device_id = deviceDAO._id();
                                // create all its states
                                if (states != null && !states.isEmpty()) {
                                    for (StateSOAPReponseData state  : states)   {
                                        // As with updates, only the first value and unit of each
                                        // state are stored.
                                        stateManager.createState(account_uid, device_id, state.getState_clsid(), state.getType(), state.getValues().getValue().get(0).getValue(), state.getValues().getValue().get(0).getUnit());
                                    }
                                }
                                // create all its actions
                                if (actions != null && !actions.isEmpty()) {
                                    for (ActionSOAPReponseData action  : actions)   {
                                        actionManager.createAction(account_uid, device_id, action.getProp_clsid(), action.getAction_clsid(), action.getLabel());
                                    }
                                }
                            }
                        }
                    }
                }
                // The Void result is always null; success and failure look the same to
                // onPostExecute.
                return null;
            }
        }.execute();
    }

    /*
     * Load/reload scenario CP
     */
    public static void loadScenarios (final Context context, final long account_uid) {

        // Runs independently of initDevices, with its own login and its own session row, and
        // returns to the caller immediately.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                Log.d(TAG, "loadScenarios()");
                log.debug("sendRequest account_uid={}", account_uid);

                //check account_uid param
                if (account_uid < 0) {
                    return null;
                }

                //check account row exists
                AccountManager am = new AccountManager(context.getContentResolver());
                AccountDAO account =am.getAccount(account_uid);
                if (account == null) {
                    // Stops before logging in when the account row is missing.
                    return null;
                }

                //use local network access
                Session.NetworkAccessType networkAccess = Session.NetworkAccessType.LOCAL;
                // Logged only; the LOCAL name is passed directly when the session is created.
                log.debug("sendRequest networkAccess={}", networkAccess);

                // do a "login" request in order to get the session key
                RequestResponse loginRequestResponse = LoginRequest.execute(ServiceFactory.getUserClient(account.url()),
                        new LoginRequest.LoginArgs(account.site_key(), account.user_key(), account.password()));
                // A failed login leaves the stored scenarios unchanged and creates no session row.
                if (loginRequestResponse.isSuccessful) {
                    String sessionKey = loginRequestResponse.getValue();
                    if (sessionKey == null) {
                        return null;
                    }
                    // create session in CP
                    SessionManager sm = new SessionManager(context.getContentResolver());
                    // The scenario request reads the host and web-service port from this session
                    // row rather than from the account URL.
                    SessionDAO session = sm.createSession(account_uid, Session.NetworkAccessType.LOCAL.toString(), account.internalAccess(), "8443", "8090", sessionKey);
                    // call scenario loader using session
                    GetObjectAccessListRequest scenarioObjects = new GetObjectAccessListRequest(session.hostname(), session.portWS(), session.sessionKey(), account.site_key(), account.user_key());
                    // getResults is read right after execute, so the request's results must be
                    // available by the time execute returns on this thread.
                    scenarioObjects.execute();
                    ArrayList<ScenarioDescriptor> scenarioList = scenarioObjects.getResults();

                    // insert scenario in CP
                    ScenarioManager scenarioManager = new ScenarioManager(context.getContentResolver());

                    // Every stored scenario of the account is replaced by the received ones; a
                    // failed request (null result) keeps them.
                    if (scenarioList != null) {
                        scenarioManager.deleteAll(account_uid);
                        for (ScenarioDescriptor scenarioDescriptors : scenarioList) {
                            // Each scenario is stored under the account uid and site key; the
                            // order of insertion follows the response list.
                            scenarioManager.createScenario(account_uid, account.site_key(), scenarioDescriptors);
                        }
                    }
                    // delete session from CP
                    sm.delete(account_uid, session._id());
                }

                // The session row is deleted only on the success path of the login, after scenario
                // loading ends, whatever its result.
                return null;
            }
        }.execute();

    }

    /*
     * Update all in CP
     */
    public static void updateAllInProdiver(final Context context, final long account_uid) {
        // Performs the device sync and then the scenario sync in one background task that shares a
        // single login and session.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                Log.d(TAG, "updateAllInProdiver()");
                log.debug("sendRequest account_uid={}", account_uid);

                //check account_uid param
                if (account_uid < 0) {
                    // Negative uids end the task before any provider access.
                    return null;
                }

                //check account row exists
                AccountManager am = new AccountManager(context.getContentResolver());
                AccountDAO account =am.getAccount(account_uid);
                if (account == null) {
                    // A missing account row ends the task before the login request.
                    return null;
                }

                //use local network access
                Session.NetworkAccessType networkAccess = Session.NetworkAccessType.LOCAL;
                // Logged only; the session row receives the LOCAL name directly.
                log.debug("sendRequest networkAccess={}", networkAccess);

                // do a "login" request in order to get the session key
                RequestResponse loginRequestResponse = LoginRequest.execute(ServiceFactory.getUserClient(account.url()),
                        new LoginRequest.LoginArgs(account.site_key(), account.user_key(), account.password()));
                // Without a successful login neither devices nor scenarios are touched.
                if (loginRequestResponse.isSuccessful) {
                    String sessionKey = loginRequestResponse.getValue();
                    if (sessionKey == null) {
                        return null;
                    }

                    // create session in CP
                    SessionManager sessionManager = new SessionManager(context.getContentResolver());
                    // This one session serves both the bookmarks request and the scenario request,
                    // and it is deleted only once both have finished.
                    SessionDAO session = sessionManager.createSession(account_uid, Session.NetworkAccessType.LOCAL.toString(), account.internalAccess(), "8443", "8090", sessionKey);

                    // retrieve the keys of all favorites of target type "1" (semicolon separated)
                    FavoriteManager favoriteManager = new FavoriteManager(context.getContentResolver());
                    List<FavoriteDAO> favoriteDAOList = favoriteManager.getFavoriteList(account_uid);

                    // Same joining as in initDevices: type "1" favorite keys separated by ";", or
                    // an empty string when none match.
                    String favoriteList = "";
                    if (favoriteDAOList != null){
                        for (FavoriteDAO favoriteDAO : favoriteDAOList) {
                            if (favoriteDAO.target_type() != null && favoriteDAO.target_type().equals("1")) {
                                if (! favoriteList.equals(""))
                                    favoriteList += ";";
                                favoriteList += favoriteDAO.target_key();
                            }
                        }
                    }

                    // call GetBookmarks request
                    GetBookmarksRequest  getBookmarksRequest = new GetBookmarksRequest();
                    // The bookmarks response is needed only for its device data; the scenario step
                    // below does not depend on it.
                    GetBookmarksRequest.GetBookmarksRequestResponse bookmarksResponse =
                            getBookmarksRequest.execute(ServiceFactory.getMobileClient(account.url()),
                                    new GetBookmarksRequest.BookmarksArgs(session.sessionKey(), favoriteList, null, null));

                    DeviceManager deviceManager = new DeviceManager(context.getContentResolver());
                    StateManager stateManager = new StateManager(context.getContentResolver());
                    ActionManager actionManager = new ActionManager(context.getContentResolver());

                    // Unlike initDevices, the task goes on after this: when there is no device
                    // data the device part is skipped, but scenarios are still loaded.
                    List<DeviceSOAPReponseData> devices = bookmarksResponse.getDataDevices() != null ? bookmarksResponse.getDataDevices().getData() : null;
                    if (devices != null) {
                        // update existing devices or create new ones
                        for (DeviceSOAPReponseData device : devices) {
                            // Existing devices are found by key alone, and the row is fetched a
                            // second time for its id.
                            if (deviceManager.getDeviceByKey(device.getDevice_key()) != null) {
                                // device found
                                // update all its states
                                DeviceDAO deviceDAO = deviceManager.getDeviceByKey(device.getDevice_key());
                                // The states container must be present; a null or empty inner list
                                // leaves the device's states unchanged.
                                List<StateSOAPReponseData> states = device.getStates().getStates();
                                stateManager.getStateList();
                                if (states != null && !states.isEmpty()) {
                                    for (StateSOAPReponseData state  : states)   {
                                        Log.d(TAG, "updating device with key: " + device.getDevice_key() + "and state: "
                                                        + state.getValues().getValue().get(0).getValue()
                                        );

                                        // Only the first value and unit of each state reach the
                                        // provider, so each state needs at least one value.
                                        stateManager.updateByDeviceId(account_uid, deviceDAO._id(), state.getState_clsid(), state.getType(), state.getValues().getValue().get(0).getValue(), state.getValues().getValue().get(0).getUnit());
                                    }
                                }
                            } else {
                                // device key not found in CP - this is a new device
                                // create it

                                Log.d(TAG, "creating device with key" + device.getDevice_key());
                                // Created before its states and actions, because their rows need
                                // this row's _id.
                                DeviceDAO deviceDAO = deviceManager.createDevice(
                                        account_uid,
                                        device.getDevice_key(),
                                        device.getDevice_clsid(),
                                        device.getRoom_label(),
                                        device.getLabel(),
                                        device.getPicture_key(),
                                        device.getProt_clsid(),
                                        device.getAlarm(),
                                        device.getFeedback_enable()
                                );
                                // Both containers are read before the null checks, so a new device
                                // must provide states and actions containers.
                                List<StateSOAPReponseData> states = device.getStates().getStates();
                                List<ActionSOAPReponseData> actions = device.getActions().getAction();
                                long device_id = deviceDAO._id();
                                // create all its states
                                if (states != null && !states.isEmpty()) {
                                    for (StateSOAPReponseData state : states) {
                                        stateManager.createState(account_uid, device_id, state.getState_clsid(), state.getType(), state.getValues().getValue().get(0).getValue(), state.getValues().getValue().get(0).getUnit());
                                    }
                                }
                                // create all its actions
                                if (actions != null && !actions.isEmpty()) {
                                    for (ActionSOAPReponseData action : actions) {
                                        // Actions are written only for new devices; the update
                                        // branch above changes states only.
                                        actionManager.createAction(account_uid, device_id, action.getProp_clsid(), action.getAction_clsid(), action.getLabel());
                                    }
                                }
                            }
                        }
                    }
                    // load scenario and insert them in CP
                    // call scenario loader using session
                    GetObjectAccessListRequest scenarioObjects = new GetObjectAccessListRequest(session.hostname(), session.portWS(), session.sessionKey(), account.site_key(), account.user_key());
                    // Executed after the device sync with the same session host, port and key; its
                    // results are read as soon as execute returns.
                    scenarioObjects.execute();
                    ArrayList<ScenarioDescriptor> scenarioList = scenarioObjects.getResults();
                    // insert scenario in CP
                    ScenarioManager scenarioManager = new ScenarioManager(context.getContentResolver());
                    // Every stored scenario of the account is removed before reinserting, so a
                    // scenario missing from the response disappears. A null result (failed
                    // request) keeps the stored scenarios.
                    if (scenarioList != null) {
                        // An empty but non-null list clears every stored scenario of the account.
                        scenarioManager.deleteAll(account_uid);
                        for (ScenarioDescriptor scenarioDescriptors : scenarioList) {
                            scenarioManager.createScenario(account_uid, account.site_key(), scenarioDescriptors);
                        }
                    }
                    // delete session from CP
                    sessionManager.delete(account_uid, session._id());
                }

                // Returns null whether or not any step succeeded.
                return null;
            }
        }.execute();
    }
}
