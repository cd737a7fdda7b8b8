/*
 * Holds the SIP engine's listener for as long as the service lives. A register command initialises
 * the engine, then either marks direct calls online at once or registers with the proxy held in
 * CallManager, finishing in onRegisterSuccess or onRegisterFailure. An unregister command tears
 * this down and stops the service. An incoming call takes a free line in CallManager, later engine
 * events update that line, and each change goes out as an app-only broadcast carrying a text state
 * or a session id.
 */
package com.belritix.core.sip.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belritix.core.CommonApplication;
import com.portsip.PortSipSdk;

import model.SipAdress;

/**
 * Runs the SIP engine of the application for the visiophones: started with the action
 * com.belritix.PortSip.REGIEST it gets ready to receive calls (directly in P2P, or registered to
 * the proxy of CallManager), with com.belritix.PortSip.UNREGIEST it stops. Registration and call
 * changes are broadcast to the activity's PortMessageReceiver.
 */
public class PortSipService extends Service implements PortSipSdk.OnPortSIPEvent {

    public static final String ACTION_SIP_REGIEST = "com.belritix.PortSip.REGIEST";
    public static final String ACTION_SIP_UNREGIEST = "com.belritix.PortSip.UNREGIEST";

    public static final String REGISTER_CHANGE_ACTION = "com.belritix.PortSip.RegisterStatusChange";
    public static final String CALL_CHANGE_ACTION = "com.belritix.PortSip.CallStatusChange";

    public static final String EXTRA_REGISTER_STATE = "RegisterStatus";
    public static final String EXTRA_CALL_SEESIONID = "SessionID";

    /**
     * 5060 is the standard SIP port.
     */
    private static final int LOCAL_SIP_PORT = 5060;
    /**
     * Registration lifetime passed to registerServer.
     */
    private static final int REGISTER_EXPIRES = 90;

    private PortSipSdk mEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine belongs to the application, and this service is its event listener until
        // onDestroy clears it.
        mEngine = ((CommonApplication) getApplication()).mEngine;
        mEngine.setOnPortSIPEvent(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent matches neither action and is ignored.
        String action = (intent == null) ? null : intent.getAction();
        System.out.println("[VISIOSIP] SERVICE onStartCommand action=" + action);

        if (ACTION_SIP_REGIEST.equals(action)) {
            register();
        } else if (ACTION_SIP_UNREGIEST.equals(action)) {
            unregister();
            // The onDestroy that follows calls unregister again, which returns at once because
            // online is now false.
            stopSelf();
        }
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregister();
        mEngine.setOnPortSIPEvent(null);
        super.onDestroy();
    }

    private void register() {
        CallManager callManager = CallManager.Instance();
        // Already online means already set up, so nothing is redone.
        if (callManager.online) {
            return;
        }

        int result = mEngine.initialize(getApplicationContext(), LOCAL_SIP_PORT);
        // An engine that is already initialised is accepted, so a register command after a failed
        // registration can try again.
        if (result != PortSipSdk.ECoreErrorNone && result != PortSipSdk.ECoreAlreadyInitialized) {
            broadcastRegisterState("initialize failure (" + result + ")");
            return;
        }

        SipAdress proxy = callManager.sipProxyAdress;
        if (callManager.isProxy && proxy != null) {
            String user = TextUtils.isEmpty(proxy.getSipUser()) ? proxy.getLogin() : proxy.getSipUser();
            result = mEngine.setUser(user, user, proxy.getLogin(), proxy.getPassword(), proxy.getSipDomain(), proxy.getProxy(), proxy.getPort());
            if (result == PortSipSdk.ECoreErrorNone) {
                // online is not set here; it is set only when the engine's onRegisterSuccess
                // callback arrives.
                result = mEngine.registerServer(REGISTER_EXPIRES);
            }
            if (result != PortSipSdk.ECoreErrorNone) {
                broadcastRegisterState("register failure (" + result + ")");
            }
        } else {
            // Direct calls from the visiophones: no proxy to register with.
            callManager.online = true;
            broadcastRegisterState("online");
        }
    }

    private void unregister() {
        CallManager callManager = CallManager.Instance();
        // Teardown runs only while online, so a repeated call does nothing.
        if (!callManager.online) {
            return;
        }
        if (callManager.isProxy) {
            mEngine.unRegisterServer();
        }
        mEngine.unInitialize();
        callManager.online = false;
        // Every line is freed, so stale session ids from the old engine cannot match later events.
        callManager.resetAll();
        broadcastRegisterState("offline");
    }

    private void broadcastRegisterState(String state) {
        Intent intent = new Intent(REGISTER_CHANGE_ACTION);
        // Restricting the broadcast to this package keeps it to the app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_REGISTER_STATE, state);
        sendBroadcast(intent);
    }

    private void broadcastCallState(long sessionId) {
        Intent intent = new Intent(CALL_CHANGE_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_CALL_SEESIONID, sessionId);
        sendBroadcast(intent);
    }

    @Override
    public void onRegisterSuccess(String statusText, int statusCode) {
        CallManager.Instance().online = true;
        broadcastRegisterState("online");
    }

    @Override
    public void onRegisterFailure(String statusText, int statusCode) {
        CallManager.Instance().online = false;
        broadcastRegisterState("register failure: " + statusText + " (" + statusCode + ")");
    }

    @Override
    public void onInviteIncoming(long sessionId, String callerDisplayName, String caller, boolean existsVideo) {
        // A call takes the first free line; when all four lines are busy it is rejected with 486
        // Busy Here.
        Session session = CallManager.Instance().findIdleSession();
        if (session == null) {
            // Every line is busy
            mEngine.rejectCall(sessionId, 486);
            return;
        }
        session.sessionID = sessionId;
        session.DisplayName = TextUtils.isEmpty(callerDisplayName) ? caller : callerDisplayName;
        session.state = Session.CallState.INCOMING;
        // Only the session id is broadcast; the caller and state stay on the line in CallManager.
        broadcastCallState(sessionId);
    }

    @Override
    public void onInviteAnswered(long sessionId) {
        setCallState(sessionId, Session.CallState.CONNECTED);
    }

    @Override
    public void onInviteClosed(long sessionId) {
        setCallState(sessionId, Session.CallState.CLOSED);
    }

    private void setCallState(long sessionId, Session.CallState state) {
        // Events for sessions with no line, such as rejected calls, are dropped; CLOSED makes the
        // line free again through Session.isIdle.
        Session session = CallManager.Instance().findSessionBySessionID(sessionId);
        if (session != null) {
            session.state = state;
            broadcastCallState(sessionId);
        }
    }
}
