/*
 * Central entry point for signing a user in, either automatically from the stored account type or
 * on request with email, a generated quick account, Facebook or VK. One shared instance holds the
 * Facebook callback manager, the running Facebook and VK tasks and a main-thread handler. The
 * static activity field is replaced on every getInstance call, and it is the activity the Facebook
 * and VK tasks are created with. Successful paths set GumpSDK.userId, notify
 * GumpSDK.userStateListener when it is set, and finish the activity. Automatic logins are delayed
 * to at least 3000 ms after autoLogin and can be abandoned once through the static
 * loginInterrupted flag.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.Arrays;

public class PassportLogin {

    private static final String TAG = "Passport";
    private static PassportLogin sInstance = null;

    private CallbackManager callbackManager;
    private FacebookLoginTask facebookTask = null;
    private VkLoginTask vkTask = null;

    /**
     * Static so that the handler field initializer and the private constructor can read it.
     * getInstance must assign it before the first construction, and later calls overwrite it even
     * though the instance is kept.
     */
    private static Activity activity;

    /**
     * Set by autoLogin and read by remainingDelay. It stays 0 until autoLogin runs, which makes
     * remainingDelay return 0.
     */
    private long lastLoginTime;
    /**
     * Uses the main looper of the activity held when the singleton is first built, so delayed
     * callbacks run on the UI thread.
     */
    Handler handler = new Handler(activity.getMainLooper());
    /**
     * Checked by the delayed auto-login steps and by the tasks they start. Whichever check sees
     * true resets it to false and drops that login, so a single set cancels at most one pending
     * login.
     */
    public static boolean loginInterrupted = false;


    /**
     * Each call replaces the static activity, but only the first call builds the instance, so the
     * Facebook and VK SDK setup in the constructor runs only once.
     */
    public static PassportLogin getInstance(Activity activity) {
        PassportLogin.activity = activity;

        if (sInstance == null) {
            sInstance = new PassportLogin();
        }
        return sInstance;
    }

    /**
     * The Facebook application id is set before sdkInitialize. The callback registered here feeds
     * successful Facebook logins into handleLoginResult, ignores cancellation and only logs
     * errors.
     */
    private PassportLogin() {
        FacebookSdk.setApplicationId(GumpSDK.fbId);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        Logger.error(TAG, "Facebook login error:" + e.getMessage());
                    }
                });
        if (GumpSDK.vkEnable) {

            VKSdk.initialize(activity.getApplicationContext(), GumpSDK.vkId);
        }
    }

    /**
     * Restores the session for the account type saved earlier; a platformId outside the four cases
     * does nothing beyond recording the start time. Gump and quick accounts send their request at
     * once and defer only the success callback, while Facebook and VK wait a flat 3000 ms before
     * even checking the token.
     */
    public void autoLogin(final Fragment fragment, int platformId) {
        // Starting time for remainingDelay, so the success callbacks of the Gump and quick paths
        // land no earlier than 3000 ms from here.
        lastLoginTime = System.currentTimeMillis();

        switch (platformId) {
            // Gump account
            case GumpPreference.ACCOUNT_TYPE_REG:

                autoGumpLogin(fragment.getActivity());
                break;
            // quick account
            case GumpPreference.ACCOUNT_TYPE_QUICK_REG:

                // Passing false means QuickLoginTask honours loginInterrupted on this path.
                quickLogin(fragment.getActivity(), false);
                break;
            // Facebook
            case GumpPreference.ACCOUNT_TYPE_FB:

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (loginInterrupted) {

                            loginInterrupted = false;
                            return;
                        }

                        //如果用户执行了退出操作，则accesstoken会被清空为NULL
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // A live token is sent to the server without a progress dialog; a missing
                        // or expired one falls back to the interactive Facebook login on the
                        // fragment.
                        if (accessToken != null && !accessToken.isExpired()) {

                            // Uses the static activity rather than fragment.getActivity();
                            // showProgress false also makes the task honour loginInterrupted.
                            facebookTask = new FacebookLoginTask(activity, accessToken.getToken(), false);
                            facebookTask.execute(new Void[0]);
                        } else {

                            facebookLogin(fragment);
                        }
                    }
                }, 3000);
                break;
            // VK
            case GumpPreference.ACCOUNT_TYPE_VK:

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loginInterrupted) {

                            Log.d(TAG, "autologin interrupt");
                            loginInterrupted = false;
                            return;
                        }

                        //如果用户执行了退出，则AccessToken会被清空为NULL
                        VKAccessToken vkAccessToken = VKAccessToken.currentToken();
                        // Same as the Facebook branch: a stored, unexpired VK token skips the
                        // interactive login, and the task is created without a dialog so that it
                        // honours loginInterrupted.
                        if (vkAccessToken != null && !vkAccessToken.isExpired()) {

                            vkTask = new VkLoginTask(activity, vkAccessToken.accessToken, vkAccessToken.userId, false);
                            vkTask.execute(new Void[0]);
                        } else {

                            vkLogin(fragment);
                        }
                    }
                }, 3000);
                break;
        }
    }

    /**
     * 生成一个快速登录账号，并且发送快速登录请求
     *
     * @param activity 请求附着的activity
     */
    public void quickRegister(final Activity activity) {
        // The request carries only the device id and app credentials. The nick and password in the
        // parsed credentials are saved as the quick account that QuickLoginTask later sends.
        new NetAsyncTask(activity) {
            protected ApiResponse sendLoginRequest(Void... params) {
                RestClient builder = DefaultRestClient.newClient(activity);
                return builder.post(ApiConfig.QUICK_REG_PATH)
                        .addParam("deviceId", ChannelChecker.getDeviceId(activity))
                        .addParam(ApiConfig.ParamKeys.APP_ID, GumpSDK.appId)
                        .addParam(ApiConfig.ParamKeys.APP_KEY, GumpSDK.appKey)
                        .send();
            }

            protected void handleResponse(ApiResponse response) {
                super.onPostExecute(response);

                Logger.debug(TAG, "response received");
                JsonResponse data = (JsonResponse) response.getData();
                UserCredentials credentials = LoginInfoParser.parse(data);
                if (credentials != null) {

                    // Saving the type first means a later autoLogin takes the quick-account
                    // branch.
                    GumpPreference.getInstance(activity)
                            .setLoginType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
                    GumpPreference.getInstance(activity).
                            setQuickUsername(credentials.nick);
                    GumpPreference.getInstance(activity).
                            setQuickPassword(credentials.passwd);

                    // Passing true means a set loginInterrupted flag does not drop this login.
                    quickLogin(activity, true);
                } else {
                    Toast.makeText(activity, ResourceLookup.getString(activity, "gen_quick_acc_err"), Toast.LENGTH_SHORT).show();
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

        }.executeIfNetOk();
    }

    /**
     * 发送快速登录请求
     *
     * @param activity activity
     */
    private void quickLogin(Activity activity, boolean interruptible) {
        new QuickLoginTask(this, activity, interruptible).executeIfNetOk();
    }

    /**
     * 使用用户名和密码进行登录
     */
    private void autoGumpLogin(Activity activity) {
        new GumpLoginTask(this, activity).execute(new Void[0]);
    }


    /**
     * 使用邮箱和密码进行登录
     */
    public void emailLogin(final Activity activity, final int platformId, final String emailAddress, final String password) {
        // Unlike GumpLoginTask, this also sends platformId. On success it stores platformId with
        // the email and password, so autoGumpLogin can reuse them.
        new NetAsyncTask(activity) {
            protected ApiResponse sendLoginRequest(Void... params) {
                RestClient builder = DefaultRestClient.newClient(activity);
                return builder.post(ApiConfig.GUMP_LOGIN_PATH)
                        .addParam("deviceId", ChannelChecker.getDeviceId(activity))
                        .addParam("appId", GumpSDK.appId)
                        .addParam("appkey", GumpSDK.appKey)
                        .addParam("email", emailAddress)
                        .addParam("passwd", password)
                        .addParam("platformId", platformId)
                        .send();
            }

            protected void handleResponse(ApiResponse response) {
                super.onPostExecute(response);

                Log.d(TAG, "response received");
                JsonResponse data = (JsonResponse) response.getData();
                if (data != null) {

                    int resCode = data.getInt("code");
                    // Other codes pick a toast; a null data object shows nothing.
                    if (resCode == 100000) {

                        UserCredentials credentials = LoginInfoParser.parse(data);
                        if (credentials != null) {

                            GumpPreference.getInstance(activity).setLoginType(platformId);
                            GumpPreference.getInstance(activity).setQuickUsername(emailAddress);
                            GumpPreference.getInstance(activity).setQuickPassword(password);
                            //退出FB登录
                            LoginManager.getInstance().logOut();

                            // The listener is told the account type is ACCOUNT_TYPE_REG whatever
                            // platformId was. The activity is finished at once, with no
                            // remainingDelay wait or loginInterrupted check.
                            GumpSDK.userId = credentials.userId;
                            if (GumpSDK.userStateListener != null) {
                                GumpUser user = new GumpUser();
                                user.setUid(credentials.userId);
                                user.setSessionKey(credentials.sessionKey);
                                user.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
                                GumpSDK.userStateListener.onLoginSuccess(user);
                            }

                            activity.finish();
                        }
                    } else if (resCode == 100010) {

                        Toast.makeText(activity, ResourceLookup.getString(activity, "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
                    } else if (resCode == 100012) {

                        Toast.makeText(activity, ResourceLookup.getString(activity, "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, ResourceLookup.getString(activity, "login_fail"), Toast.LENGTH_SHORT).show();
                    }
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
        }.executeIfNetOk();
    }

    /**
     * 使用facebook账号登录
     */
    public void facebookLogin(final Fragment fragment) {
        // Only the public_profile read permission is requested. The result arrives through
        // handleActivityResult and then reaches the callback registered in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile"));
    }

    /**
     * 使用VK账号登录
     */
    public void vkLogin(final Fragment fragment) {
        // The result comes back through handleActivityResult, whose VK callback starts
        // VkLoginTask.
        VKSdk.login(fragment, new String[]{"nohttps", "friends", "wall", "photos", "messages", "docs"});
    }

    /**
     * The activity result has to be forwarded here for the Facebook callback or the VK callback
     * below to fire. Both SDKs get every result because each call is made before the results are
     * combined. The return is true when either one recognised the request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean facebook = callbackManager.onActivityResult(requestCode, resultCode, data);
        boolean vkApi = VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken vkAccessToken) {

                handleToken(vkAccessToken);
            }

            @Override
            public void onError(VKError vkError) {

                Logger.error(TAG, "Vk login error:" + vkError.errorMessage);
            }

            public void handleToken(VKAccessToken vkAccessToken) {

                String token = vkAccessToken.accessToken;
                String vkId = vkAccessToken.userId;

                // A VK login already in progress wins; the new token is dropped rather than
                // starting a second request.
                if (vkTask != null && vkTask.getStatus() == AsyncTask.Status.RUNNING) {

                    Logger.debug(TAG, "thirdLogin is running");
                    return;
                }

                // Created with a progress dialog, which also means it ignores loginInterrupted.
                vkTask = new VkLoginTask(activity, token, vkId, true);
                vkTask.execute(new Void[0]);
            }
        });
        if (facebook || vkApi) {
            return true;
        } else {
            return false;
        }
    }

    private void handleLoginResult(LoginResult loginResult) {

        // Same guard as for VK: while a Facebook task is running, another result is ignored.
        if (facebookTask != null
                && facebookTask.getStatus() == AsyncTask.Status.RUNNING) {

            Logger.debug(TAG, "thirdLogin is running");
            return;
        }

        String token = loginResult.getAccessToken().getToken();
        // Interactive results show the dialog, so loginInterrupted never drops them.
        facebookTask = new FacebookLoginTask(activity, token, true);
        facebookTask.execute(new Void[0]);
    }

    /**
     * Time left of the 3000 ms minimum since autoLogin, clamped at 0. Started at t and called at
     * t+1200, it returns 1800; called at t+3500, it returns 0 instead of -500.
     */
    final long remainingDelay() {
        long countDown = 3000 - (System.currentTimeMillis() - lastLoginTime);
        return countDown < 0 ? 0 : countDown;
    }

    /**
     * Exchanges a Facebook access token for SDK credentials. showProgress separates interactive
     * logins, which show a loading dialog, from automatic ones, which are silent and can be
     * dropped by loginInterrupted.
     */
    public class FacebookLoginTask extends AsyncTask {
        private String token;
        private Activity activity;
        private boolean showProgress;
        ProgressDialog progressDialog;

        public FacebookLoginTask(Activity activity, String token, boolean showProgress) {
            this.token = token;
            this.activity = activity;
            this.showProgress = showProgress;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {

                progressDialog = ProgressDialog.show(activity, "", ResourceLookup.getString(activity, "loading"));
            }
        }

        protected ApiResponse sendLoginRequest(Void... params) {
            RestClient builder = DefaultRestClient.newClient(activity);
            String imei = ChannelChecker.getDeviceId(activity);
            // With no device id, no request is made and the null result takes the failure path in
            // handleResponse.
            if (TextUtils.isEmpty(imei)) {
                return null;
            }
            return builder.post(ApiConfig.FACEBOOK_LOGIN_PATH)
                    .addParam("deviceId", imei)
                    .addParam("appId", GumpSDK.appId)
                    .addParam("appkey", GumpSDK.appKey)
                    .addParam("token", token)
                    .addParam("isAndroid", 1)
                    .send();

        }

        protected void handleResponse(ApiResponse response) {

            // The dialog is cancelled before any outcome is handled, including the interrupted
            // one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            boolean resSuccess = true;
            if (response != null) {

                Logger.debug(TAG, "/facebook/loginsdk.do response received");
                JsonResponse json = (JsonResponse) response.getData();
                UserCredentials credentials = LoginInfoParser.parse(json);
                if (credentials != null) {

                    // Only automatic logins can be interrupted. The check comes after a successful
                    // response, so the request has already completed but nothing is saved or
                    // reported.
                    if (!showProgress && loginInterrupted) {

                        loginInterrupted = false;
                        return;
                    }

                    GumpPreference.getInstance(activity)
                            .setLoginType(GumpPreference.ACCOUNT_TYPE_FB);

                    // The nick is saved as the quick username; no password is stored on this path.
                    GumpPreference.getInstance(activity).setQuickUsername(credentials.nick);

                    GumpSDK.userId = credentials.userId;
                    if (GumpSDK.userStateListener != null) {
                        GumpUser user = new GumpUser();
                        user.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
                        user.setSessionKey(credentials.sessionKey);
                        user.setUid(credentials.userId);
                        GumpSDK.userStateListener.onLoginSuccess(user);
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    resSuccess = false;
                }

            } else {
                resSuccess = false;
            }

            // A null response or unparsable data logs out of Facebook, which clears the current
            // token, so the next automatic Facebook login goes to the interactive screen. No toast
            // is shown.
            if (!resSuccess) {
                LoginManager.getInstance().logOut();
                super.onPostExecute(response);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLoginRequest((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleResponse((ApiResponse) response);
        }

    }

    /**
     * Mirrors FacebookLoginTask for VK. It also sends the VK user id, and on failure it logs out
     * of VKSdk, so the next automatic VK login falls back to vkLogin.
     */
    class VkLoginTask extends AsyncTask {
        private String accessToken;
        private String vkUserId;
        private Activity activity;
        private boolean showProgress;
        ProgressDialog progressDialog;

        public VkLoginTask(Activity activity, String accessToken, String vkUserId, boolean showProgress) {
            this.accessToken = accessToken;
            this.vkUserId = vkUserId;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {

                progressDialog = ProgressDialog.show(activity, "", ResourceLookup.getString(activity, "loading"));
            }
        }

        protected ApiResponse sendLoginRequest(Void... params) {
            RestClient builder = DefaultRestClient.newClient(activity);
            // As for Facebook, an empty device id skips the request and is treated as a failure.
            String imei = ChannelChecker.getDeviceId(activity);
            if (TextUtils.isEmpty(imei)) {
                return null;
            }
            return builder.post(ApiConfig.VK_LOGIN_PATH)
                    .addParam("deviceId", imei)
                    .addParam("appId", GumpSDK.appId)
                    .addParam("appkey", GumpSDK.appKey)
                    .addParam("token", this.accessToken)
                    .addParam("vkId", this.vkUserId)
                    .send();

        }

        protected void handleResponse(ApiResponse response) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            boolean resSuccess = true;
            if (response != null) {

                Logger.debug(TAG, "/v1/sdk/vk_login.do response received");
                JsonResponse json = (JsonResponse) response.getData();
                UserCredentials credentials = LoginInfoParser.parse(json);
                if (credentials != null) {

                    // Interactive VK logins carry a dialog and skip this check.
                    if (!showProgress && loginInterrupted) {

                        Log.d(TAG, "vk task interrupt");
                        loginInterrupted = false;
                        return;
                    }

                    GumpPreference.getInstance(activity)
                            .setLoginType(GumpPreference.ACCOUNT_TYPE_VK);

                    GumpPreference.getInstance(activity).setQuickUsername(credentials.nick);

                    GumpSDK.userId = credentials.userId;
                    if (GumpSDK.userStateListener != null) {
                        GumpUser user = new GumpUser();
                        user.setAccountType(GumpPreference.ACCOUNT_TYPE_VK);
                        user.setSessionKey(credentials.sessionKey);
                        user.setUid(credentials.userId);
                        GumpSDK.userStateListener.onLoginSuccess(user);
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    resSuccess = false;
                }

            } else {
                resSuccess = false;
            }

            if (!resSuccess) {
                VKSdk.logout();
                super.onPostExecute(response);
            }


        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLoginRequest((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleResponse((ApiResponse) response);
        }

    }

}
