/*
 * Passes a debug message straight to Android's Log.d under the given tag.
 */
package com.brasanix.lowest.base.utils;

import android.util.Log;

public class MCLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
