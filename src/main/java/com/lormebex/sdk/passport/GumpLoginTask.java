/*
 * Logs in again with the email and password stored in GumpPreference, as the automatic path for
 * ACCOUNT_TYPE_REG started by PassportLogin.autoGumpLogin. The background step posts them with the
 * device id and app credentials. The UI step reads the "code" field and then either schedules the
 * success callback on PassportLogin's handler or shows a toast. The callback is held back by
 * PassportLogin.remainingDelay, so it fires no earlier than 3000 ms after autoLogin began, and it
 * is dropped once if PassportLogin.loginInterrupted is set by then.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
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

class GumpLoginTask extends AsyncTask {
    final PassportLogin passportLogin;
    private final Activity activity;

    GumpLoginTask(PassportLogin passportLogin, Activity activity) {

        this.passportLogin = passportLogin;
        this.activity = activity;
    }

    /**
     * Runs on the background thread. The stored quick username is sent under the "email" key,
     * which matches what emailLogin saves there.
     */
    protected ApiResponse sendLoginRequest(Void... params) {
        RestClient builder = DefaultRestClient.newClient(activity);
        String emailAddress = GumpPreference.getInstance(activity).getQuickUsername();
        String password = GumpPreference.getInstance(activity).getQuickPassword();
        return builder.post(ApiConfig.GUMP_LOGIN_PATH)
                .addParam("deviceId", ChannelChecker.getDeviceId(activity))
                .addParam(ApiConfig.ParamKeys.APP_ID, GumpSDK.appId)
                .addParam(ApiConfig.ParamKeys.APP_KEY, GumpSDK.appKey)
                .addParam("email", emailAddress)
                .addParam("passwd", password)
                .send();

    }

    protected void handleResponse(ApiResponse response) {
        super.onPostExecute(response);


        if (response != null) {
            Logger.debug("Passport", "response received");
            JsonResponse data = (JsonResponse) response.getData();
            if (data != null) {

                int resCode = data.getInt("code");

                // Only this code value is parsed into credentials. If parsing returns null,
                // nothing is shown and the activity stays open; a null data object likewise ends
                // the method with no toast.
                if (resCode == 100000) {

                    final UserCredentials credentials = LoginInfoParser.parse(data);
                    if (credentials != null) {

                        GumpSDK.userId = credentials.userId;
                        // Example: if the response arrives 1200 ms after autoLogin set
                        // lastLoginTime, the callback waits 1800 ms more; after 3500 ms it runs at
                        // once.
                        long delay = passportLogin.remainingDelay();
                        passportLogin.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The flag is static and shared with the other login paths. The
                                // first pending check that sees it clears it, so one set drops one
                                // login.
                                if (PassportLogin.loginInterrupted) {

                                    PassportLogin.loginInterrupted = false;
                                    return;
                                }

                                if (GumpSDK.userStateListener != null) {
                                    GumpUser user = new GumpUser();
                                    user.setUid(credentials.userId);
                                    user.setSessionKey(credentials.sessionKey);
                                    user.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
                                    GumpSDK.userStateListener.onLoginSuccess(user);
                                }
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }, delay);

                    }
                } else if (resCode == 100010) {

                    Toast.makeText(activity, ResourceLookup.getString(activity, "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
                } else if (resCode == 100012) {

                    Toast.makeText(activity, ResourceLookup.getString(activity, "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, ResourceLookup.getString(activity, "login_fail"), Toast.LENGTH_SHORT).show();
                }
            }
        } else {

            // A null response gets the same generic failure text as an unrecognised code.
            Toast.makeText(activity, ResourceLookup.getString(activity, "login_fail"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The untyped AsyncTask passes an Object array; the cast relies on execute being given a
        // Void array, as autoGumpLogin does.
        return sendLoginRequest((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object response) {
        handleResponse((ApiResponse) response);
    }
}
