package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the PortSIP VoIP SDK (a SIP engine with native audio and video, not served by any
 * registry). It sends and receives no SIP traffic: it keeps the registration and call states and
 * reports to the listener, on the main thread, the events that the app waits for (registered,
 * call answered, call closed). No incoming call ever arrives through it.
 */
public class PortSipSdk {

    /**
     * Events of the engine.
     */
    public interface OnPortSIPEvent {
        void onRegisterSuccess(String statusText, int statusCode);

        void onRegisterFailure(String statusText, int statusCode);

        void onInviteIncoming(long sessionId, String callerDisplayName, String caller, boolean existsVideo);

        void onInviteAnswered(long sessionId);

        void onInviteClosed(long sessionId);
    }

    public static final int ECoreErrorNone = 0;
    public static final int ECoreNotInitialized = -60001;
    public static final int ECoreAlreadyInitialized = -60002;
    public static final int ECoreUserNotSet = -60003;
    public static final int ECoreInvalidSession = -60004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPortSIPEvent listener;
    private boolean initialized;
    private String userName;

    public PortSipSdk() {
    }

    public void setOnPortSIPEvent(OnPortSIPEvent listener) {
        this.listener = listener;
    }

    /**
     * Starts the engine, listening on the given local SIP port.
     */
    public int initialize(Context context, int localSipPort) {
        // The context and localSipPort are ignored, so no port is opened.
        if (initialized) {
            return ECoreAlreadyInitialized;
        }
        initialized = true;
        return ECoreErrorNone;
    }

    public void unInitialize() {
        initialized = false;
        userName = null;
    }

    /**
     * Sets the account used to register; sipServer is the proxy (empty for none).
     */
    public int setUser(String userName, String displayName, String authName, String password,
                       String sipDomain, String sipServer, int sipServerPort) {
        if (!initialized) {
            return ECoreNotInitialized;
        }
        if (userName == null || userName.isEmpty()) {
            return ECoreUserNotSet;
        }
        this.userName = userName;
        return ECoreErrorNone;
    }

    /**
     * Registers the account to its proxy; the outcome is reported to the listener.
     */
    public int registerServer(int expires) {
        if (!initialized) {
            return ECoreNotInitialized;
        }
        if (userName == null) {
            return ECoreUserNotSet;
        }
        // This always reports success ("OK", 200), whatever the account or expires, where a real
        // SIP registrar can refuse.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegisterSuccess("OK", 200);
                }
            }
        });
        return ECoreErrorNone;
    }

    public int unRegisterServer() {
        return ECoreErrorNone;
    }

    /**
     * Answers an incoming call; reported as answered.
     */
    public int answerCall(final long sessionId, boolean videoCall) {
        if (!initialized) {
            return ECoreNotInitialized;
        }
        if (sessionId <= 0) {
            return ECoreInvalidSession;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInviteAnswered(sessionId);
                }
            }
        });
        return ECoreErrorNone;
    }

    /**
     * Refuses an incoming call with a SIP status code; reported as closed.
     */
    public int rejectCall(long sessionId, int code) {
        // The SIP code is ignored, and the listener gets onInviteClosed as for a hang-up.
        return hangUp(sessionId);
    }

    /**
     * Ends a call; reported as closed.
     */
    public int hangUp(final long sessionId) {
        if (!initialized) {
            return ECoreNotInitialized;
        }
        if (sessionId <= 0) {
            return ECoreInvalidSession;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInviteClosed(sessionId);
                }
            }
        });
        return ECoreErrorNone;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
