package net.rentarex;

/**
 * Result of a web-service request: whether it succeeded, the error code of a SOAP fault (its
 * errorCode text, e.g. INVALID_SESSION) and the value that the call returned, if any.
 */
public class RequestResponse<T> {

    private static final String INVALID_SESSION = "INVALID_SESSION";
    private static final String AUTHORIZATION_BY_PASS = "AUTHORIZATION_BY_PASS";

    /**
     * Public, so callers can also write it directly. setSuccessful and isSuccessful use the same
     * field.
     */
    public boolean isSuccessful;

    private String errorCode;

    private String value;

    public RequestResponse() {
        super();
    }

    /**
     * Builds an empty response of the given class (a subclass with a public no-arg constructor),
     * or a plain RequestResponse when it cannot be made.
     */
    @SuppressWarnings("unchecked")
    public static <R> R build(Class<? extends RequestResponse> responseClass) {
        if (responseClass != null) {
            try {
                // Any failure (no accessible no-arg constructor, an abstract class, a throwing
                // constructor) is only printed. A plain RequestResponse is then returned, and a
                // caller assigning it to the subclass gets a ClassCastException.
                return (R) responseClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (R) new RequestResponse();
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isInvalidSession() {
        // The constant is the receiver, so a null errorCode gives false rather than an exception.
        return INVALID_SESSION.equals(errorCode);
    }

    public boolean isAuthorizationByPass() {
        return AUTHORIZATION_BY_PASS.equals(errorCode);
    }
}
