package data.account;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.belritix.business.account.FavoriteModel;
import com.squareup.sqldelight.RowMapper;

/**
 * Favorite row type. FACTORY builds AutoValue_FavoriteDAO instances from _id, access_uid,
 * target_key, target_type and position, in that order, and SELECT_ALL_MAPPER turns cursor rows
 * into these objects through that factory.
 */
@AutoValue
public abstract class FavoriteDAO implements FavoriteModel {

	public static final Factory<FavoriteDAO> FACTORY = new Factory<>(new Creator<FavoriteDAO>() {
		@Override public FavoriteDAO create(long _id, long access_uid, @NonNull String target_key, @NonNull String target_type, @NonNull Long position) {
			return new AutoValue_FavoriteDAO(_id, access_uid, target_key, target_type, position);
		}
	});

	public static final RowMapper<FavoriteDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

}
