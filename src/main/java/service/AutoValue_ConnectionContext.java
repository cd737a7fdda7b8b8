/*
 * Immutable value holder for a ConnectionContext. The constructor stores ten fields and each
 * accessor returns its field unchanged. toString, equals and hashCode all cover the same ten
 * fields, so equal objects hash alike. Equality is checked against any ConnectionContext through
 * its accessors, not only against this class.
 */
package service;

import android.content.Context;
import android.support.annotation.Nullable;

final class AutoValue_ConnectionContext extends ConnectionContext{

    private final String uuid;
    private final String localHostAddress;
    private final String distantHostAddress;
    private final int distantPortSocket;
    private final int distantPortWebService;
    private final boolean easylifeEnabled;
    private final boolean distant;
    private final String siteKey;
    private final String userKey;
    private final Context context;

    /**
     * Every argument is stored as given with no validation, so the String fields and context may
     * be null and ports may be any int, including zero or negative.
     */
    AutoValue_ConnectionContext(
            @Nullable String uuid,
            @Nullable String localHostAddress,
            @Nullable String distantHostAddress,
            int distantPortSocket,
            int distantPortWebService,
            boolean easylifeEnabled,
            boolean distant,
            @Nullable String siteKey,
            @Nullable String userKey,
            @Nullable Context context) {
        this.uuid = uuid;
        this.localHostAddress = localHostAddress;
        this.distantHostAddress = distantHostAddress;
        this.distantPortSocket = distantPortSocket;
        this.distantPortWebService = distantPortWebService;
        this.easylifeEnabled = easylifeEnabled;
        this.distant = distant;
        this.siteKey = siteKey;
        this.userKey = userKey;
        this.context = context;
    }

    @Nullable
    @Override
    public String uuid() {
        return uuid;
    }

    @Nullable
    @Override
    public String localHostAddress() {
        return localHostAddress;
    }

    @Nullable
    @Override
    public String distantHostAddress() {
        return distantHostAddress;
    }

    @Override
    public int distantPortSocket() {
        return distantPortSocket;
    }

    @Override
    public int distantPortWebService() {
        return distantPortWebService;
    }

    @Override
    public boolean easylifeEnabled() {
        return easylifeEnabled;
    }

    @Override
    public boolean distant() {
        return distant;
    }

    @Nullable
    @Override
    public String siteKey() {
        return siteKey;
    }

    @Nullable
    @Override
    public String userKey() {
        return userKey;
    }

    @Nullable
    @Override
    public Context context() {
        return context;
    }

    @Override
    public String toString() {
        // Null fields print as "null" and context prints through its own toString; siteKey and
        // userKey appear in full in the output.
        return "ConnectionContext{"
                + "uuid=" + uuid + ", "
                + "localHostAddress=" + localHostAddress + ", "
                + "distantHostAddress=" + distantHostAddress + ", "
                + "distantPortSocket=" + distantPortSocket + ", "
                + "distantPortWebService=" + distantPortWebService + ", "
                + "easylifeEnabled=" + easylifeEnabled + ", "
                + "distant=" + distant + ", "
                + "siteKey=" + siteKey + ", "
                + "userKey=" + userKey + ", "
                + "context=" + context
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Uses instanceof against the abstract type, so another ConnectionContext implementation
        // with the same accessor values compares equal. A null o fails instanceof and returns
        // false.
        if (o instanceof ConnectionContext) {
            ConnectionContext that = (ConnectionContext) o;
            // Each nullable field matches when both sides are null or when equals holds; ints and
            // booleans compare with ==. Evaluation stops at the first differing field.
            return (this.uuid == null ? that.uuid() == null : this.uuid.equals(that.uuid()))
                    && (this.localHostAddress == null ? that.localHostAddress() == null : this.localHostAddress.equals(that.localHostAddress()))
                    && (this.distantHostAddress == null ? that.distantHostAddress() == null : this.distantHostAddress.equals(that.distantHostAddress()))
                    && (this.distantPortSocket == that.distantPortSocket())
                    && (this.distantPortWebService == that.distantPortWebService())
                    && (this.easylifeEnabled == that.easylifeEnabled())
                    && (this.distant == that.distant())
                    && (this.siteKey == null ? that.siteKey() == null : this.siteKey.equals(that.siteKey()))
                    && (this.userKey == null ? that.userKey() == null : this.userKey.equals(that.userKey()))
                    && (this.context == null ? that.context() == null : this.context.equals(that.context()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-then-XOR over the fields in the same order as equals: starting at 1, each step
        // multiplies by 1000003 and then XORs in the field's hash, and int overflow simply wraps.
        // For example, the first step gives 1 * 1000003 = 1000003, which is then XORed with uuid's
        // hash, or with 0 when uuid is null.
        int h0 = 1;
        h0 *= 1000003;
        h0 ^= (uuid == null) ? 0 : this.uuid.hashCode();
        h0 *= 1000003;
        h0 ^= (localHostAddress == null) ? 0 : this.localHostAddress.hashCode();
        h0 *= 1000003;
        h0 ^= (distantHostAddress == null) ? 0 : this.distantHostAddress.hashCode();
        h0 *= 1000003;
        // Port ints are XORed in directly as their own hash.
        h0 ^= this.distantPortSocket;
        h0 *= 1000003;
        h0 ^= this.distantPortWebService;
        h0 *= 1000003;
        // Booleans hash to 1231 for true and 1237 for false, the same values Boolean.hashCode
        // uses.
        h0 ^= easylifeEnabled ? 1231 : 1237;
        h0 *= 1000003;
        h0 ^= distant ? 1231 : 1237;
        h0 *= 1000003;
        h0 ^= (siteKey == null) ? 0 : this.siteKey.hashCode();
        h0 *= 1000003;
        h0 ^= (userKey == null) ? 0 : this.userKey.hashCode();
        h0 *= 1000003;
        h0 ^= (context == null) ? 0 : this.context.hashCode();
        return h0;
    }

}
