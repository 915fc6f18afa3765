// Stand-in for the Facebook SDK (a sign-in service). Sign-in starts an activity for a result; the
// result's extras "token" and, optionally, "expires" (ms since the epoch) carry the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Sign-in asks the fragment for an activity result, and CallbackManager passes that result to
 * finishLogin. finishLogin cancels on a non-OK or missing result, reports an error when there is
 * no token, and otherwise makes the token current.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.getStringExtra("token") == null) {
            callback.onError(new FacebookException("no token in the sign-in result"));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("token"), data.getLongExtra("expires", Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
    }
}
