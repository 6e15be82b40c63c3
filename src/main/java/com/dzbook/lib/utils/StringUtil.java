/*
 * Text formatting for display: masking phone numbers and flattening introductions to one line.
 */
package com.dzbook.lib.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * Masks the middle of a phone number, keeping its first three and last four digits:
     * 13812345678 shows as 138****5678. Shorter texts are returned unchanged.
     */
    public static String formatPhone(String phone) {
        // A 7-character text would keep 3 + 4 characters and leave no middle to mask, so anything
        // under 8 is returned unchanged.
        if (TextUtils.isEmpty(phone) || phone.length() < 8) {
            return phone;
        }
        StringBuilder builder = new StringBuilder(phone.substring(0, 3));
        // One star per middle character: 11 digits give 11 - 3 - 4 = 4 stars.
        for (int i = 3; i < phone.length() - 4; i++) {
            builder.append('*');
        }
        return builder.append(phone.substring(phone.length() - 4)).toString();
    }

    /**
     * An introduction as one trimmed line: each run of white space and line breaks becomes one
     * space. Null gives "".
     */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\s\\u3000]+", " ").trim();
    }
}
