package core.provider;

import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * Base of the per-table content-provider helpers (*CP): builds the selection of a by-id route and
 * the primary keys of new rows.
 */
public class BaseCP {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Adds "column=id" to the caller's selection: "(label='a') AND _id=5", or "_id=5" when there
     * is no selection. The id is a number, so it is written as is.
     */
    public static String completeSelection(String selection, String column, long id) {
        String idSelection = column + "=" + id;
        if (TextUtils.isEmpty(selection)) {
            return idSelection;
        }
        // The parentheses keep an OR of the caller inside: "a=1 OR b=2" becomes "(a=1 OR b=2) AND
        // _id=5".
        return "(" + selection + ") AND " + idSelection;
    }

    /**
     * A new positive row id, random so that rows made on several devices do not share ids.
     */
    public static long getRandomId() {
        long id;
        do {
            // The mask clears the sign bit, giving 0 to Long.MAX_VALUE. 0 is drawn again, so ids
            // run from 1.
            id = RANDOM.nextLong() & Long.MAX_VALUE;
        } while (id == 0);
        return id;
    }
}
