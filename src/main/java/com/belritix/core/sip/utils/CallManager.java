package com.belritix.core.sip.utils;

import model.SipAdress;

/**
 * The SIP settings chosen by the activity (direct P2P calls, or registration to the proxy of a
 * visiophone) and the call lines of the engine.
 */
public class CallManager {

    /**
     * At most four calls at once; PortSipService refuses a fifth incoming call.
     */
    public static final int MAX_LINES = 4;

    private static CallManager mInstance;

    public boolean isP2P;
    public boolean isProxy;
    public SipAdress sipProxyAdress;
    /**
     * True once the engine is ready to receive calls (registered, for a proxy).
     */
    public boolean online;

    /**
     * Every slot always holds a Session, so the lookups never meet null.
     */
    private final Session[] sessions = new Session[MAX_LINES];

    private CallManager() {
        for (int i = 0; i < MAX_LINES; i++) {
            sessions[i] = new Session();
        }
    }

    public static synchronized CallManager Instance() {
        if (mInstance == null) {
            mInstance = new CallManager();
        }
        return mInstance;
    }

    /**
     * @return the line of this call, or null
     */
    public synchronized Session findSessionBySessionID(long sessionID) {
        // Fresh lines hold INVALID_SESSION_ID; refusing it here keeps them from matching.
        if (sessionID == Session.INVALID_SESSION_ID) {
            return null;
        }
        // A closed line keeps its id until reused, so the line found may hold a finished call.
        for (Session session : sessions) {
            if (session.sessionID == sessionID) {
                return session;
            }
        }
        return null;
    }

    /**
     * @return a free line, or null when every line is in a call
     */
    public synchronized Session findIdleSession() {
        for (Session session : sessions) {
            if (session.isIdle()) {
                return session;
            }
        }
        return null;
    }

    /**
     * Frees every line.
     */
    public synchronized void resetAll() {
        for (int i = 0; i < MAX_LINES; i++) {
            // New objects replace the lines, so a Session a caller still holds is no longer one of
            // them.
            sessions[i] = new Session();
        }
    }
}
