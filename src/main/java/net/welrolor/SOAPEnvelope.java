/*
 * Base envelope: parse marks the result successful only when both the HTTP response and the
 * envelope succeed, and copies the error code.
 */
package net.welrolor;

import net.rentarex.RequestResponse;

public abstract class SOAPEnvelope {
    public void parse(boolean isResponseSuccessful, RequestResponse response) {
        response.setSuccessful(isResponseSuccessful && isSuccessful());
        response.setErrorCode(getErrorCode());
    }

    public abstract boolean isSuccessful();

    public abstract String getErrorCode();
}
