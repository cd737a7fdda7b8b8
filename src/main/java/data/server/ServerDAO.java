/*
 * Immutable server row built by AutoValue on top of SQLDelight's ServerModel. FACTORY's creator
 * hands each column, in order, to the generated AutoValue_ServerDAO constructor, and
 * SELECT_ALL_MAPPER uses that factory to turn cursor rows into ServerDAO objects.
 */
package data.server;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.app.ServerModel;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class ServerDAO implements ServerModel {

    public static final Factory<ServerDAO> FACTORY = new Factory<>(new Creator<ServerDAO>() {
        @Override
        public ServerDAO create(long id,
                                @Nullable String uuid,
                                @Nullable String customlabel,
                                @Nullable String hostname,
                                @Nullable String localHostAddress,
                                @Nullable String distantHostAddress,
                                @Nullable Long distantPortSocket,
                                @Nullable Long distantPortWebService,
                                @Nullable Long hardwareType,
                                @Nullable Long osType,
                                @Nullable Long softwareType,
                                @Nullable Boolean pinned,
                                @Nullable Long lastAccess) {
            // Argument order must match the abstract accessors declared in ServerModel, since
            // AutoValue's constructor follows that order.
            return new AutoValue_ServerDAO(id, uuid, customlabel, hostname, localHostAddress, distantHostAddress, distantPortSocket, distantPortWebService, hardwareType, osType, softwareType, pinned, lastAccess);
        }
    });

    /**
     * Built once at class load from FACTORY, so every mapping goes through the creator above.
     */
    public static final RowMapper<ServerDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

}
