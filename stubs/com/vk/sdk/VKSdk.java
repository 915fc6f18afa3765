// Stand-in for the VK SDK (a sign-in service). Sign-in starts an activity for a result; the
// result's extras "token", "userId" and, optionally, "expires" (ms since the epoch) carry the token.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public static final String ACTION_LOGIN = "com.vk.sdk.stub.LOGIN";
    public static final int REQUEST_CODE = 0x0B01;

    private static int appId;

    public static void initialize(Context context, int vkAppId) {
        appId = vkAppId;
    }

    public static void login(Fragment fragment, String... scope) {
        fragment.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("appId", appId).putExtra("scope", scope), REQUEST_CODE);
    }

    /**
     * True when the result is the answer to a sign-in that login started.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            callback.onError(new VKError("sign-in canceled"));
        } else {
            VKAccessToken token = new VKAccessToken(data.getStringExtra("token"), data.getStringExtra("userId"),
                    data.getLongExtra("expires", Long.MAX_VALUE));
            VKAccessToken.setCurrentToken(token);
            callback.onResult(token);
        }
        return true;
    }

    /**
     * Clears only the in-memory token; the SDK also removes the saved one.
     */
    public static void logout() {
        VKAccessToken.setCurrentToken(null);
    }
}
