package data.account;

import android.content.ContentResolver;
import android.database.Cursor;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountManager {

	private static Logger 		log = LoggerFactory.getLogger(AccountManager.class);

	/**
	 * Static, so each new AccountManager replaces the resolver used by every instance.
	 */
	private static ContentResolver 	_contentResolver;

	
	public AccountManager(ContentResolver contentResolver) {
		_contentResolver = contentResolver;
	}

	/**
	 * Get the list of all Accounts in DB
	 *
	 * @return
	 * 		the Account list
	 */
	public List<AccountDAO> getAccountList() {
		// get all accounts
		Cursor accountCursor = _contentResolver.query(AppContract.AccountContract.URI, AppContract.ACCOUNT_WITHALL_OBJECT, null, null, "favorite desc");
		// Favorites come first because of "favorite desc". The cursor is closed only after
		// conversion, and a null cursor from the resolver is skipped.
		List<AccountDAO> accounts = AppContractUtils.getAccountsFromCursor(accountCursor);
        if (accountCursor != null) {
            accountCursor.close();
        }

		return accounts;
	}

	/**
	 * Get the Account
	 * @param site_id
	 * 		the account id
	 * @return
	 * 		the Account
	 */
	public AccountDAO getAccount(long site_id) {
		// get an account
		Cursor accountCursor = _contentResolver.query(AppContract.AccountContract.URI, AppContract.ACCOUNT_WITHALL_OBJECT, "site_id=\""+site_id+"\"", null, "favorite desc");
		// When several rows share this site_id, the first one is returned, with favorites first.
		AccountDAO account = AppContractUtils.getFirstAccountFromCursor(accountCursor);
        if (accountCursor != null) {
            accountCursor.close();
        }

		return account;
	}
}
