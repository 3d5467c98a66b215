/*
 * Looks up resource ids by name and type at run time through Resources.getIdentifier in the
 * context's own package. getInstance creates a new object on each call.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;

public class MCResource {

    private final Context context;

    private MCResource(Context context) {
        this.context = context;
    }

    public static MCResource getInstance(Context context) {
        return new MCResource(context);
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getViewId(String name) {
        return getId(name, "id");
    }

    public int getDimenId(String name) {
        return getId(name, "dimen");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
