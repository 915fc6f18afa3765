/*
 * Logs in with the quick account whose password quickRegister stored; it is used both by autoLogin
 * and at the end of quickRegister. The background step posts the device id, app id and stored
 * password. On the UI thread, parsed credentials set GumpSDK.userId and the success callback is
 * posted on PassportLogin's handler after remainingDelay. A null response or unparsable data shows
 * the quick_login_err toast instead. The interruptible flag decides whether loginInterrupted can
 * drop that callback.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.widget.Toast;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetAsyncTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserCredentials;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.parser.LoginInfoParser;
import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceLookup;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.rest.RestClient;

class QuickLoginTask extends NetAsyncTask {

    final PassportLogin passportLogin;

    private final Activity activity;
    private final boolean interruptible;

    QuickLoginTask(PassportLogin passportLogin, Activity activity, boolean interruptible) {

        super(activity, interruptible);
        this.passportLogin = passportLogin;
        this.activity = activity;
        this.interruptible = interruptible;
    }

    protected ApiResponse sendLoginRequest(Void... params) {
        RestClient builder = DefaultRestClient.newClient(activity);
        String password = GumpPreference.getInstance(activity).getQuickPassword();
        // Only the password, device id and app id are sent; the stored quick username is not.
        return builder.post(ApiConfig.QUICK_LOGIN_PATH)
                .addParam("deviceId", ChannelChecker.getDeviceId(activity))
                .addParam(ApiConfig.ParamKeys.APP_ID, GumpSDK.appId)
                .addParam("passwd", password)
                .send();
    }

    protected void handleResponse(ApiResponse response) {
        super.onPostExecute(response);

        JsonResponse data = null;
        if (response != null) {
            Logger.debug("Passport", "response received");
            data = (JsonResponse) response.getData();
            // Success is judged only by whether LoginInfoParser returns credentials; the response
            // code is not read here.
            final UserCredentials credentials = LoginInfoParser.parse(data);
            if (credentials != null) {

                GumpSDK.userId = credentials.userId;
                // Same floor as the other automatic paths: at least 3000 ms after autoLogin, or no
                // wait when that time has passed or autoLogin never ran.
                long delay = passportLogin.remainingDelay();
                passportLogin.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The call from autoLogin passes false and can be cancelled here. The call
                        // after quickRegister passes true and always reaches the listener.
                        if (!interruptible && PassportLogin.loginInterrupted) {

                            PassportLogin.loginInterrupted = false;
                            return;
                        }

                        if (GumpSDK.userStateListener != null) {
                            GumpUser user = new GumpUser();
                            user.setAccountType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
                            user.setSessionKey(credentials.sessionKey);
                            user.setUid(credentials.userId);
                            GumpSDK.userStateListener.onLoginSuccess(user);
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }, delay);

            } else {
                Toast.makeText(activity, ResourceLookup.getString(activity, "quick_login_err"), Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(activity, ResourceLookup.getString(activity, "quick_login_err"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Object response) {
        handleResponse((ApiResponse) response);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendLoginRequest((Void[]) params);
    }

}
