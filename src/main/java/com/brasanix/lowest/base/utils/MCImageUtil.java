/*
 * Returns the text after the last slash of a URL, or the whole string if there is no slash.
 */
package com.brasanix.lowest.base.utils;

public class MCImageUtil {

    public static String getPathName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
