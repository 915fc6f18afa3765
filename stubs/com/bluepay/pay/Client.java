// Stand-in for the BluePay SDK (a billing service): set-up and release of the client.
package com.bluepay.pay;

import android.app.Activity;

import com.bluepay.interfaceClass.BlueInitCallback;

import java.util.ArrayList;

public class Client {
    private static String key;
    private static boolean initialized;

    public static void setRefInfo(String language, String appKey, int productId, String promotionId, ArrayList channels) {
        key = appKey;
    }

    /**
     * Answers "200" once setRefInfo has given a key, else "401".
     */
    public static void init(Activity activity, BlueInitCallback callback) {
        initialized = key != null && key.length() > 0;
        callback.initComplete(initialized ? "200" : "401", initialized ? "ok" : "no key set");
    }

    static boolean isInitialized() {
        return initialized;
    }

    public static void exit() {
        initialized = false;
    }
}
