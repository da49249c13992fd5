package com.zalterix.osook.utils;

import java.util.regex.Pattern;

public class RegularUtil {

    private static final Pattern HTTP_URL = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);

    /**
     * True for an http or https URL; false for null, empty or anything else.
     */
    public static boolean isHttpUrl(String url) {
        return url != null && HTTP_URL.matcher(url).matches();
    }
}
