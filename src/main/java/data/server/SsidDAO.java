/*
 * Defines an immutable value type for ssid rows, generated by AutoValue from SsidModel. FACTORY
 * wraps a creator that builds AutoValue_SsidDAO from a row's _id, name and position, and
 * SELECT_ALL_MAPPER reuses it to map selectAll results.
 */
package data.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.app.SsidModel;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class SsidDAO implements SsidModel {


    /**
     * FACTORY method for create a new instance of DAO
     */
    public static final SsidModel.Factory<SsidDAO> FACTORY = new SsidModel.Factory<>(
            new SsidModel.Creator<SsidDAO>() {
                @Override
                public SsidDAO create(long _id, @NonNull String name,  @Nullable Long position) {
                    // Arguments are passed by position; position may be null.
                    return new AutoValue_SsidDAO(_id, name, position);
                }
            });

    /**
     * Mapper for the query selectAll
     */
    public static final RowMapper<SsidDAO> SELECT_ALL_MAPPER = SsidDAO.FACTORY.selectAllMapper();

}
