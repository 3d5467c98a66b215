/*
 * Small string helpers: the text after the last dot (or the whole string without a dot), and a
 * null-or-empty check.
 */
package com.brasanix.lowest.base.utils;

import android.text.TextUtils;

public class MCStringUtil {

    public static String getExtensionName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
