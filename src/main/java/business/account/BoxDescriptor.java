/*
 * Defines the immutable box value type and the pieces that build it from database rows. FACTORY
 * wraps a creator that produces AutoValue_BoxDescriptor. MAPPER reads the current row of a Cursor,
 * and MAPPER_ITEM runs a SqlBrite query and maps its first row.
 */
package business.account;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqlbrite2.SqlBrite;

import io.reactivex.functions.Function;

@AutoValue
public abstract class BoxDescriptor implements BoxModel {

    //region CONST

    public static final int LOCAL_PORT_SOCKET = 8090;
    /**
     * These two ports equal the column defaults in BoxModel.CREATE_TABLE, 8090 and 8443.
     */
    public static final int LOCAL_PORT_WEB_SERVICE = 8443;

    public static final String SITE_DEMO = "DEMO";

    //endregion

    //region FACTORY AND MAPPER

    public static final BoxModel.Factory<BoxDescriptor> FACTORY = new BoxModel.Factory<>(new BoxModel.Creator<BoxDescriptor>() {

        @Override
        public BoxDescriptor create(long _id, @NonNull String uuid, @NonNull String name, @Nullable String localHostAddress, @Nullable String distantHostAddress, @Nullable Long distantPortSocket, @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType, @Nullable Long softwareType, @Nullable Boolean pinned) {
            return new AutoValue_BoxDescriptor(_id, uuid, name, localHostAddress, distantHostAddress, distantPortSocket, distantPortWebService, hardwareType, osType, softwareType, pinned);
        }

    });

    public static final Function<Cursor, BoxDescriptor> MAPPER = new Function<Cursor, BoxDescriptor>() {

        @Override
        public BoxDescriptor apply(Cursor cursor) {
            // Maps the row the cursor already points at. It neither moves nor closes the cursor,
            // so the caller owns positioning and closing.
            return FACTORY.selectAllMapper().map(cursor);
        }

    };

    public static final Function<SqlBrite.Query, BoxDescriptor> MAPPER_ITEM = new Function<SqlBrite.Query, BoxDescriptor>() {

        @Override
        public BoxDescriptor apply(@io.reactivex.annotations.NonNull SqlBrite.Query query) throws Exception {
            Cursor cursor = query.run();
            try {
                // Only the first row is read. An empty result throws AssertionError, and the
                // finally block closes the cursor on both the success and the failure path.
                if( !cursor.moveToNext() ) throw new AssertionError("No rows");
                return FACTORY.selectAllByUuidMapper().map(cursor);
            } finally {
                cursor.close();
            }
        }

    };

    //endregion

}
