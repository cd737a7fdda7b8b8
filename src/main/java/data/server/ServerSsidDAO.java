/*
 * Immutable serverssid row built by AutoValue on SQLDelight's ServerSsidModel. The factory
 * receives TYPE_ADAPTER so the connection_type column, stored as text, is read and written as a
 * ConnectionType.
 */
package data.server;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.app.ServerSsidModel;
import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;

import helpers.EnumHelper;

@AutoValue
public abstract class ServerSsidDAO implements ServerSsidModel {

    private static final ColumnAdapter<ConnectionType,String> TYPE_ADAPTER = new ColumnAdapter<ConnectionType, String>() {

        @Override
        public ConnectionType decode(String databaseValue) {
            ConnectionType type = EnumHelper.getEnumFromString(ConnectionType.class, databaseValue);

            // When EnumHelper finds no matching constant it returns null here, and the row gets
            // UNDEFINED instead.
            if(type == null) {
                type = ConnectionType.UNDEFINED;
            }

            return type;
        }

        @Override
        public String encode(ConnectionType value) {
            // Stores the enum name, such as LOCAL, the same text ServerManager writes when it
            // creates a link.
            return value.toString();
        }

    };

    public static final Factory<ServerSsidDAO> FACTORY = new Factory<>(new Creator<ServerSsidDAO>() {
        @Override
        public ServerSsidDAO create(long id,
                                    @Nullable Long server_uid,
                                    @Nullable Long ssid_uid,
                                    @Nullable ConnectionType connection_type) {
            return new AutoValue_ServerSsidDAO(id, server_uid, ssid_uid, connection_type);
        }
    }, TYPE_ADAPTER);

    public static final RowMapper<ServerSsidDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

}
