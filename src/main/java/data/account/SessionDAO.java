package data.account;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.belritix.business.account.SessionModel;
import com.squareup.sqldelight.RowMapper;

/**
 * Session row type. FACTORY builds AutoValue_SessionDAO from _id, account_uid, networkAccessType,
 * hostname, portWS, portSocket and sessionKey, in that order, and SELECT_ALL_MAPPER maps each
 * cursor row through it. A null string column makes the AutoValue_SessionDAO constructor throw.
 */
@AutoValue
public abstract class SessionDAO implements SessionModel {

	public static final Factory<SessionDAO> FACTORY = new Factory<>(new Creator<SessionDAO>() {
		@Override public SessionDAO create(long _id, long account_uid, @NonNull String networkAccessType, @NonNull String hostname, @NonNull String portWS, @NonNull String portSocket, @NonNull String sessionKey) {
			return new AutoValue_SessionDAO(_id, account_uid, networkAccessType, hostname, portWS, portSocket, sessionKey);
		}
	});

	public static final RowMapper<SessionDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

}
