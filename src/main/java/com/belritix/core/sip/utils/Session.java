package com.belritix.core.sip.utils;

/**
 * One call line of the SIP engine (not the app's login session, data.Session).
 */
public class Session {

    public static final long INVALID_SESSION_ID = -1;

    public enum CallState {INCOMING, CONNECTED, FAILED, CLOSED}

    public long sessionID = INVALID_SESSION_ID;
    public String DisplayName;
    /**
     * A new line starts CLOSED, so it counts as idle; INVALID_SESSION_ID marks it as having no
     * call.
     */
    public CallState state = CallState.CLOSED;

    /**
     * A line is free again once its call has failed or closed.
     */
    public boolean isIdle() {
        return state == CallState.FAILED || state == CallState.CLOSED;
    }
}
