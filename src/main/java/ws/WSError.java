/*
 * Carries a fault read from a server error reply: a raw code, a reason text and an ErrorCode
 * category that WSRequest.execute inspects.
 */
package ws;

public class WSError {
    private String faultCode;
    private String faultReason;
    private ErrorCode faultErrorCode;

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getFaultReason() {
        return faultReason;
    }

    public void setFaultReason(String faultReason) {
        this.faultReason = faultReason;
    }

    /**
     * Of these, only INVALID_SESSION and AUTHORIZATION_BY_PASS change what WSRequest.execute does.
     * Any other code just reaches the error listener, which can read it through getError.
     */
    public enum ErrorCode{
        NONE,
        UNKNOWN,
        SQL_ERROR,
        INVALID_STATE,
        OTHER,
        CONNECTOR_DOESNT_EXIST,
        PROPERTY_DOESNT_EXIST,
        DEVICE_DOESNT_EXIST,
        ROOM_DOESNT_EXIST,
        NAME_ALREADY_EXIST,
        SITE_DOESNT_EXIST,
        INVALID_NUMBER,
        NICKNAME_EXISTS,
        INVALID_DATE,
        INVALID_SESSION,
        INVALID_VALUE,
        ADMIN_ONLY,
        AUTHORIZATION_BY_PASS,
        UNAUTHORIZED,
        SOCKET_CLOSED,
        ACCESS_DENIED,
        CANNOT_CHANGE,
        ADMIN_CONNECTED,
        TOO_MANY_TRIES,
        INCOMPATIBLE_APPLICATION,
        XXD_NOT_CONNECTED,
        SERVER_ERROR,
        USER_ERROR,
        EULA_ERROR
    }

    public ErrorCode getFaultErrorCode() {
        return faultErrorCode;
    }

    public void setFaultErrorCode(ErrorCode faultErrorCode) {
        this.faultErrorCode = faultErrorCode;
    }
}
