/*
 * Helper that URL-encodes a single query value.
 */
package com.dz.ad.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /**
     * URL-encodes the value as UTF-8.
     */
    public static String encode(String value) {
        try {
            // URLEncoder form-encodes, so a space becomes + rather than %20.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the raw value if the charset is missing.
            return value;
        }
    }
}
