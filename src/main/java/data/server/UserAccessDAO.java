/*
 * Defines an immutable value type for useraccess rows, generated by AutoValue from
 * UserAccessModel. FACTORY wraps a creator that builds AutoValue_UserAccessDAO from the fifteen
 * column values, and SELECT_ALL_MAPPER reuses that factory to turn rows from the selectAll query
 * into instances.
 */
package data.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.app.UserAccessModel;
import com.squareup.sqldelight.RowMapper;

/**
 * The annotation processor generates AutoValue_UserAccessDAO, which supplies the constructor and
 * value-based equals, hashCode and toString.
 */
@AutoValue
public abstract class UserAccessDAO implements UserAccessModel {

    /**
     * FACTORY method for create a new instance of DAO
     */
    public static final UserAccessModel.Factory<UserAccessDAO> FACTORY = new UserAccessModel.Factory<>(
            new UserAccessModel.Creator<UserAccessDAO>() {
                // Because of @Override, this parameter list must match
                // UserAccessModel.Creator.create exactly; the flags and numbers are boxed so that
                // null column values can pass through.
                @Override
                public UserAccessDAO create(long _id,
                                          Long old_uid,
                                          Long server_uid,
                                          @NonNull String site_key,
                                          @Nullable String site_label,
                                          @Nullable String site_picture_key,
                                          @NonNull String user_key,
                                          @Nullable String user_name,
                                          @Nullable String user_picture_key,
                                          @Nullable Boolean easylifeEnabled,
                                          @Nullable Boolean autoconnect,
                                          @Nullable Boolean favorite,
                                          @Nullable String password,
                                          @Nullable Long lastAccess,
                                          @Nullable Long position) {
                    // Arguments are positional, so swapping two values of the same type, such as
                    // site_label and site_picture_key, would still compile but fill the wrong
                    // properties.
                    return new AutoValue_UserAccessDAO(
                            _id,
                            old_uid,
                            server_uid,
                            site_key,
                            site_label,
                            site_picture_key,
                            user_key,
                            user_name,
                            user_picture_key,
                            easylifeEnabled,
                            autoconnect,
                            favorite,
                            password,
                            lastAccess,
                            position
                    );
                }
            });

    /**
     * Mapper for the query selectAll
     */
    public static final RowMapper<UserAccessDAO> SELECT_ALL_MAPPER = UserAccessDAO.FACTORY.selectAllMapper();
}
