package com.telletor.itydom.application.utils;

import java.util.List;

public class StringUtils {

    /**
     * The items separated by the separator; "" for a null or empty list.
     */
    public static String join(List<String> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                // Tests the text so far, not the position: ["", "b"] joined by "," gives "b", not
                // ",b".
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }
}
