// Stand-in for the Facebook SDK (a sign-in service): holds the app id and the context it was started with.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static String applicationId;
    private static Context applicationContext;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
