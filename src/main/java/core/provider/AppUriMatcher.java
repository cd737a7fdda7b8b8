package core.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Routes the URIs of AppContract to the codes that AppContentProvider switches on. Every id
 * segment is the "*" wildcard, as in the contract's URI_ID shapes, so the collection URIs below an
 * account (AccountContract.URI_ID + "/state"...) match too. Built on the first match, once
 * AppContract.init has set the authority.
 */
public class AppUriMatcher {

    /**
     * Shared across threads, and only read or written inside the synchronized match.
     */
    private static UriMatcher matcher;

    /**
     * @return the route code of the uri, or UriMatcher.NO_MATCH (-1)
     */
    public static synchronized int match(Uri uri) {
        // Once built, the matcher keeps the authority it was built with for the rest of the
        // process, because nothing resets this field.
        if (matcher == null) {
            matcher = build(AppContract.CONTENT_URI.getAuthority());
        }
        return matcher.match(uri);
    }

    private static UriMatcher build(String authority) {
        UriMatcher m = new UriMatcher(UriMatcher.NO_MATCH);
        m.addURI(authority, AppContract.ServerContract.SERVER, 1);
        m.addURI(authority, AppContract.ServerContract.SERVER + "/*", 2);
        m.addURI(authority, AppContract.UserAccessContract.USER_ACCESS, 3);
        m.addURI(authority, AppContract.UserAccessContract.USER_ACCESS + "/*", 4);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT, 5);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*", 6);
        // Example: "account/7/session/3" matches code 8, while "account/7/session" stops at code
        // 7.
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.SessionContract.SESSION, 7);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.SessionContract.SESSION + "/*", 8);
        m.addURI(authority, AppContract.ConnectionContract.CONNECTION, 9);
        m.addURI(authority, AppContract.ConnectionContract.CONNECTION + "/*", 10);
        m.addURI(authority, AppContract.SsidContract.SSID, 11);
        m.addURI(authority, AppContract.SsidContract.SSID + "/*", 12);
        // The ssid child uses "#", so only a numeric last segment matches: "server/abc/ssid/4"
        // gives 14, while "server/abc/ssid/x" gives NO_MATCH.
        m.addURI(authority, AppContract.ServerContract.SERVER + "/*/ssid", 13);
        m.addURI(authority, AppContract.ServerContract.SERVER + "/*/ssid/#", 14);
        // Scenario has only a collection code, so "account/a/scenario/x" matches nothing.
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.ScenarioContract.SCENARIO, 20);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.FavoriteContract.FAVORITE, 21);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.FavoriteContract.FAVORITE + "/*", 22);
        // Device, action and state use 100, 110 and 120 for the collection and the next number for
        // a single item.
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.DeviceContract.DEVICE, 100);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.DeviceContract.DEVICE + "/*", 101);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.ActionContract.ACTION, 110);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.ActionContract.ACTION + "/*", 111);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.StateContract.STATE, 120);
        m.addURI(authority, AppContract.AccountContract.ACCOUNT + "/*/" + AppContract.StateContract.STATE + "/*", 121);
        return m;
    }
}
