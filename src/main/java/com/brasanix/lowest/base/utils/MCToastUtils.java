/*
 * Shows a short toast whose string resource is found by name through MCResource.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.widget.Toast;

public class MCToastUtils {

    public static void toastByResName(Context context, String name) {
        Toast.makeText(context, MCResource.getInstance(context).getStringId(name), Toast.LENGTH_SHORT).show();
    }
}
