/*
 * Abstract value type for a connection snapshot. create builds instances through
 * AutoValue_Connection, whose constructor rejects a null state or type; only error may be null.
 */
package data.server;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Connection {

    public static Connection create(long id, long accessId, ConnectionState state,
            ConnectionType type, @Nullable String error) {
        return new AutoValue_Connection(id, accessId, state, type, error);
    }

    public abstract long id();

    public abstract long accessId();

    public abstract ConnectionState state();

    public abstract ConnectionType type();

    @Nullable
    public abstract String error();

}
