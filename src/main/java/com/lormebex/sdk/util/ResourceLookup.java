/*
 * Resolves resources by name and type at run time with Resources.getIdentifier in the host app's
 * package, so the SDK needs no compiled R ids of its own.
 */
package com.lormebex.sdk.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the package of the app that embeds it.
 */
public class ResourceLookup {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches; the id getters pass that on, while
        // getString then fails with Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
