/*
 * Binds the StateModel row definition to AutoValue_StateDAO. FACTORY's creator passes the six
 * column values to its constructor, which rejects a null state_clsid, and SELECT_ALL_MAPPER uses
 * the factory to map cursor rows.
 */
package data.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.device.StateModel;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class StateDAO implements StateModel {

    public static final StateModel.Factory<StateDAO> FACTORY = new StateModel.Factory<>(new StateModel.Creator<StateDAO>() {
        @Override
        public StateDAO create(long _id, @NonNull String state_clsid, @NonNull String type, @Nullable String value, @Nullable String unit, long device_id) {
            return new AutoValue_StateDAO(_id, state_clsid, type, value, unit, device_id);
        }
    });

    public static final RowMapper<StateDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();
}
