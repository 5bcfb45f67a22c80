/*
 * trimQuotes strips any run of leading and trailing double quotes but keeps inner ones, so ""ab"c"
 * becomes ab"c; null or empty input comes back unchanged.
 */
package com.garvonia.wificonnect.helpers;

public class StringUtil {
    public static String trimQuotes(String s) {
        if (!isEmpty(s)) {
            return s.replaceAll("^\"*", "").replaceAll("\"*$", "");
        }
        return s;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.toString().isEmpty();
    }
}
