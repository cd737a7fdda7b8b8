/*
 * Logs in again for the account named by a content URI, fetches its scenarios with the new
 * session, and rewrites the stored scenarios for that account before deleting the temporary
 * session. The steps run in order on a worker thread. A missing piece (no account uid, unknown
 * account, failed login, null session key) ends the task quietly with null. Nothing is delivered
 * to the caller; the only effect is on the content provider data.
 */
package data.device.request;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import core.provider.AppContract;

import data.Session;
import data.account.AccountDAO;
import data.account.AccountManager;
import data.account.SessionDAO;
import data.account.SessionManager;
import data.device.DeviceCP;
import data.scenario.ScenarioManager;
import data.scenario.request.GetObjectAccessListRequest;

import java.util.ArrayList;

import model.scenario.ScenarioDescriptor;

import net.ServiceFactory;
import net.gartania.user.request.LoginRequest;
import net.rentarex.RequestResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class reloadDeviceTask extends AsyncTask<Void,Void,Void> {

    private static Logger log = LoggerFactory.getLogger(DeviceCP.class);
    private Uri uri;
    private Context context;

    public reloadDeviceTask(@NonNull Uri uri, Context context){
        this.uri = uri;
        this.context=context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A negative uid stops the task before any database or network access.
        long account_uid = AppContract.AccountContract.getAccountUid(uri);

        log.debug("sendRequest account_uid={}", account_uid);

        if(account_uid < 0) return null;

        AccountManager account_manager = new AccountManager(context.getContentResolver());
        AccountDAO account_dao = account_manager.getAccount(account_uid);
        if(account_dao == null) return null;

        // This is always LOCAL here, and its string form is stored in the session record.
        Session.NetworkAccessType networkAccess = Session.NetworkAccessType.LOCAL;
        log.debug("sendRequest networkAccess={}", networkAccess);

        // Logs in with the stored site key, user key and password against the account's url,
        // blocking the worker thread until the reply arrives.
        RequestResponse loginResponse = LoginRequest.execute(ServiceFactory.getUserClient(account_dao.url()),
                new LoginRequest.LoginArgs(account_dao.site_key(), account_dao.user_key(), account_dao.password()));

        if(loginResponse.isSuccessful)
        {
            String session_key = loginResponse.getValue();
            if(session_key == null) return null;

            SessionManager session_manager = new SessionManager(context.getContentResolver());
            // The scenario request below takes its host, port and session key from this record
            // rather than from the Session singleton.
            SessionDAO session_dao = session_manager.createSession(account_uid,
                    networkAccess.toString(),
                    account_dao.internalAccess(),
                    "8443",
                    "8090",
                    session_key);

            // send request to receive "objectsList"
            GetObjectAccessListRequest request = new GetObjectAccessListRequest(session_dao.hostname(), session_dao.portWS(), session_dao.sessionKey(), account_dao.site_key(), account_dao.user_key());
            request.execute();

            ArrayList<ScenarioDescriptor> scenarioDescriptors = request.getResults();

            // replace the stored scenarios of this account with the received ones
            ScenarioManager scenario_manager = new ScenarioManager(context.getContentResolver());
            // Existing scenarios are removed before inserting, so repeated reloads add no
            // duplicates. An empty reply leaves the account with no scenarios; a failed request
            // (null result) keeps them.
            if (scenarioDescriptors != null)
            {
                scenario_manager.deleteAll(account_uid);

                for (ScenarioDescriptor scenario_descriptor : scenarioDescriptors)
                {
                    scenario_manager.createScenario(account_uid, account_dao.site_key(), scenario_descriptor);
                }
            }

            // This runs whether or not scenarios came back, removing the session row created
            // above.
            session_manager.delete(account_uid, session_dao._id());

            return null;
        }

        // A failed login also returns null, with no stored data changed.
        return null;
    }
}
