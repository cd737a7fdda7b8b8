/*
 * Ties the DeviceModel row definition to the AutoValue implementation. FACTORY's creator builds
 * AutoValue_DeviceDAO from the eleven column values, and SELECT_ALL_MAPPER uses that factory to
 * turn a cursor row into a DeviceDAO.
 */
package data.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.device.DeviceModel;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class DeviceDAO implements DeviceModel {

    public static final Factory<DeviceDAO> FACTORY = new Factory<>(new Creator<DeviceDAO>() {
        @Override
        public DeviceDAO create(long _id, long account_uid, @NonNull String device_key, @NonNull String device_clsid, @NonNull String room_label, @NonNull String label, @NonNull String picture_key, @NonNull String prot_clsid, @NonNull String alarm, @Nullable Boolean feedback_enabl, @Nullable Boolean feedback_enabl1) {
            return new AutoValue_DeviceDAO(_id, account_uid, device_key, device_clsid, room_label, label, picture_key, prot_clsid, alarm, feedback_enabl, feedback_enabl1);
        }
    });

    /**
     * Built from FACTORY, which is declared just above, so the order of these two static fields
     * matters.
     */
    public static final RowMapper<DeviceDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();
}
