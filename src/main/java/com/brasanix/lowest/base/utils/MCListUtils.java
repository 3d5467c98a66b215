/*
 * True for a null list as well as an empty one.
 */
package com.brasanix.lowest.base.utils;

import java.util.List;

public class MCListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
