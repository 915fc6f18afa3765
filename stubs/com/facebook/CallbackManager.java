// Stand-in for the Facebook SDK (a sign-in service): hands sign-in activity results to the registered callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * True when the result is the answer to a sign-in that LoginManager started.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        LoginManager.getInstance().finishLogin(resultCode, data, loginCallback);
        return true;
    }
}
