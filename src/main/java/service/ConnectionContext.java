/*
 * Immutable value describing how to reach a box, either on the local network or through a distant
 * endpoint. The distant flag makes hostAddress, portSocket, portWebService, macAddress and url
 * pick the distant or the local side. Local ports come from BoxDescriptor constants. Instances are
 * built through create or the two clone methods, which return new copies rather than changing this
 * one.
 */
package service;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Locale;

import model.BoxDescriptor;

@AutoValue
public abstract class ConnectionContext {

    @Nullable
    public abstract String uuid();

    @Nullable
    public abstract String localHostAddress();
    public String localMacAddress() {
        if (uuid()!=null) {
            return uuid();
        }
        if (localHostAddress()!=null) {
            return localHostAddress() + ":" + localPortSocket();
        }
        return null;
    }
    public int localPortWebService() {
        return BoxDescriptor.LOCAL_PORT_WEB_SERVICE;
    }
    public int localPortSocket() {
        return BoxDescriptor.LOCAL_PORT_SOCKET;
    }

    @Nullable
    public abstract String distantHostAddress();
    public abstract int distantPortSocket();
    public abstract int distantPortWebService();
    /**
     * Same fallback as localMacAddress but on the distant host and port, so both sides return the
     * same uuid when one is set.
     */
    public String distantMacAddress() {
        if (uuid()!=null) {
            return uuid();
        }
        if (distantHostAddress()!=null) {
            return distantHostAddress() + ":" + distantPortSocket();
        }
        return null;
    }

    public String macAddress() {
        if (distant()) {
            return distantMacAddress();
        } else {
            return localMacAddress();
        }
    }

    public String hostAddress() {
        if (distant()) {
            return distantHostAddress();
        } else {
            return localHostAddress();
        }
    }
    public int portSocket() {
        if (distant()) {
            return distantPortSocket();
        } else {
            return localPortSocket();
        }
    }
    public int portWebService() {
        if (distant()) {
            return distantPortWebService();
        } else {
            return localPortWebService();
        }
    }

    public String url() {
        return String.format(Locale.ROOT, "https://%s:%d", hostAddress(), portWebService());
    }

    public abstract boolean easylifeEnabled();
    public abstract boolean distant();

    @Nullable
    public abstract String siteKey();

    @Nullable
    public abstract String userKey();

    @Nullable
    public abstract Context context();

    /**
     * Copy with distant forced to true and every other value kept, so the side-selecting accessors
     * switch to the stored distant endpoint.
     */
    public ConnectionContext distantClone() {
        return create(uuid(),localHostAddress(), distantHostAddress(), distantPortSocket(), distantPortWebService(), easylifeEnabled(), true, siteKey(), userKey(), context());
    }

    /**
     * Like distantClone, but swaps in the given distant endpoint.
     */
    public ConnectionContext easyLifeClone(@Nullable String distantHostAddress, @Nullable Integer distantPortSocket, @Nullable Integer distantPortWebService) {
        return create(uuid(),localHostAddress(), distantHostAddress, distantPortSocket, distantPortWebService, easylifeEnabled(), true, siteKey(), userKey(), context());
    }

    public static ConnectionContext create(@Nullable String uuid, @Nullable String localHostAddress, @Nullable String distantHostAddress, @Nullable Integer distantPortSocket, @Nullable Integer distantPortWebService, @Nullable Boolean easylifeEnabled, @Nullable Boolean distant, @Nullable String siteKey, @Nullable String userKey, @Nullable Context context){
        // easylifeEnabled maps null to false, but the ports and distant are unboxed as given, so a
        // null there throws NullPointerException.
        return new AutoValue_ConnectionContext(uuid, localHostAddress, distantHostAddress, distantPortSocket, distantPortWebService, easylifeEnabled != null && easylifeEnabled, distant, siteKey, userKey, context);
    }
}
