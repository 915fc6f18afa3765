/*
 * Wraps android.util.Log: info and error lines are always written, while debug lines depend on the
 * public static logLevel.
 */
package com.lormebex.sdk.util;

import android.util.Log;

/**
 * The SDK's log. Debug lines are written only at LEVEL_DEBUG (GumpSDK.setDebugState(true)).
 */
public class Logger {
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_RELEASE = 1;

    public static int logLevel = LEVEL_RELEASE;

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        // Only an exact match with LEVEL_DEBUG writes; any other value hides debug lines.
        if (logLevel == LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
