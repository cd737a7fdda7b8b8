/*
 * Abstract account row type whose concrete class is AutoValue_AccountDAO. Its shared FACTORY
 * builds rows from database columns, and url derives a web address from the internal access host.
 */
package data.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.account.AccountModel;
import com.squareup.sqldelight.RowMapper;

/**
 * Defines the data access behavior.
 * <p>
 * This class will generate its implementation with AutoValue.
 */
@AutoValue
public abstract class AccountDAO implements AccountModel {

	public String url() {
		return "https://" + internalAccess() + ":8443/";
	}

	/**
	 * The creator passes all sixteen columns, in order, to the AutoValue_AccountDAO constructor,
	 * which throws NullPointerException for a null site_key or user_key.
	 */
	public static final AccountModel.Factory<AccountDAO> FACTORY = new AccountModel.Factory<>(new AccountModel.Creator<AccountDAO>() {
		@Override
		public AccountDAO create(long _id, @NonNull String site_key, @Nullable String site_label,
				@Nullable String site_picture_key, @NonNull String user_key, @Nullable String user_name, 
				@Nullable String user_picture_key, @NonNull String server_uuid, @Nullable Boolean easylifeEnabled,
				@Nullable Boolean autoconnect, @Nullable Boolean favorite, @Nullable String internalAccess, 
				@Nullable String externalAccess, @Nullable String externalPort, @Nullable String password, @Nullable Long position) {
			return new AutoValue_AccountDAO(_id, site_key, site_label, site_picture_key, user_key, user_name, user_picture_key,
					server_uuid, easylifeEnabled, autoconnect, favorite, internalAccess, externalAccess, externalPort,
					password, position);
		}
	});    
	/**
	 * Mapper obtained from FACTORY.selectAllMapper(); each row it maps is built by the creator
	 * above.
	 */
	public static final RowMapper<AccountDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();
}
