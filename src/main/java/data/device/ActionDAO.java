/*
 * Immutable device action record implementing DeviceActionModel. Its FACTORY creates instances as
 * AutoValue_ActionDAO from the five column values, and its SELECT_ALL_MAPPER is taken from that
 * factory's selectAllMapper().
 */
package data.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.device.DeviceActionModel;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class ActionDAO implements DeviceActionModel {

    public static final Factory<ActionDAO> FACTORY = new Factory<>(new Creator<ActionDAO>() {
        @Override
        public ActionDAO create(long _id, @NonNull String prop_clsid, @NonNull String action_clsid, @Nullable String label, long device_id) {
            return new AutoValue_ActionDAO(_id, prop_clsid, action_clsid, label, device_id);
        }
    });
    public static final RowMapper<ActionDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();
}
