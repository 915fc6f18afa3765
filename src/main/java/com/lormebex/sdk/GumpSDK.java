/*
 * Static entry point of the SDK, which games call to initialize, log in, log out and pay. init
 * stores the app credentials in static fields, persists the app id, reports an activation event,
 * starts PushService and fetches Facebook and VK parameters, reporting the outcome through
 * InitializeCallback on the main thread. start either shows the daily exchange window first or
 * opens ContainerActivity directly, and pay launches PaymentActivity with the game's payment
 * Bundle. The static fields and flags are shared state read later by the activities and services,
 * so setters and init must run before start or pay.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.rest.RequestConfig;
import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.Logger;

import java.io.File;

public class GumpSDK {
    private static final String LOG_TAG = "GumpSDK";

    public static final String SDK_VERSION = "3.3.3";
    public static final int SDK_VERSION_CODE = 14;

    /**
     * Result codes passed to InitializeCallback.initComplete; of these, init only ever reports OK
     * or ERR_FETCH_INIT_PARAMS.
     */
    public static final class CODE {
        public static final int OK = 0;
        public static final int ERR_LOGIN_FAILED = 100;
        public static final int ERR_LOGIN_CANCELED = 110;
        public static final int ERR_FETCH_INIT_PARAMS = 130;
    }

    /**
     * UI and environment flags read when activities are created or URLs are built. Changing them
     * affects only screens opened afterwards.
     */
    public static boolean logoShow = false;
    public static boolean landscape = true;
    public static boolean debugState = false;
    public static boolean fbEnable = true;
    public static boolean vkEnable = true;

    public static LoginStateListener userStateListener = null;
    public static PurchaseCallback purchaseCallback = null;

    /**
     * Filled by init and read later by PaymentActivity, checkExchange, reportActive and
     * PushService. Until init runs, appId and appKey are null.
     */
    public static String appId;
    public static String appKey;
    public static String userId;
    /**
     * Default used when init is called without a channel. It is overwritten by every call to the
     * five-argument init.
     */
    public static String channelId = "1000";

    /**
     * Filled only when the init parameter request returns code 100000; otherwise these fields keep
     * their previous values.
     */
    public static String fbId;
    public static int vkId;

    /**
     * Order matters here: the static fields are assigned before reportActive, whose thread reads
     * appId, and before PushService starts, because its acknowledgements also read appId.
     */
    public static void init(Context ctx, String appId, String appKey, String channelId, InitializeCallback callback) {
        Logger.log(LOG_TAG, "GumpSDK " + SDK_VERSION + " initializing...");
        Logger.log(LOG_TAG, "appId=" + appId);
        GumpSDK.appId = appId;
        GumpSDK.appKey = appKey;
        GumpSDK.channelId = channelId;
        GumpPreference.getInstance(ctx).setAppId(appId);
        reportActive(ctx);
        ctx.startService(new Intent(ctx, PushService.class));
        // The network call runs on a background thread, and onPostExecute delivers the callback on
        // the main thread.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return DefaultRestClient.newClient(ctx).request(ApiConfig.FB_PARAM_PATH)
                        .param(ApiConfig.ParamKeys.APP_ID, appId).param(ApiConfig.ParamKeys.APP_KEY, appKey)
                        .param("isAndroid", 1).execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                JsonResponse json = (JsonResponse) response.getJson();
                Logger.log(LOG_TAG, "init result:" + response.getMessage());
                if (json != null) {
                    // 100000 is the success code checked here and in checkExchange. Any other
                    // code, or a response without parseable JSON, ends with ERR_FETCH_INIT_PARAMS.
                    if (json.getInt(ApiConfig.ParamKeys.CODE) == 100000) {
                        JsonResponse data = json.getJsonObject("data");
                        fbId = data.getString("fbId");
                        vkId = data.getInt("vkId");
                        if (callback != null) {
                            callback.initComplete(CODE.OK);
                        }
                    } else {
                        // response is ok, but data fetched is wrong
                        if (callback != null) {
                            callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                        }
                    }
                } else {
                    // response error
                    if (callback != null) {
                        callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                    }
                }
                super.onPostExecute(response);
            }
        }.execute();

    }

    /**
     * Same as the full init with channel "1000".
     */
    public static void init(Context context, String appId, String appKey, InitializeCallback callback) {
        init(context, appId, appKey, "1000", callback);
    }

    /**
     * Fire-and-forget activation report on its own thread, sent to the ad host with a fresh
     * RequestConfig. The response body is only logged.
     */
    private static void reportActive(final Context context) {
        new Thread() {
            @Override
            public void run() {
                DefaultRestClient client = DefaultRestClient.newClient(context, ApiConfig.AD_HOST);
                client.setConfig(new RequestConfig());
                ApiResponse response = client.request(ApiConfig.RECORD_ACTIVE_PATH)
                        .param("timestamp", System.currentTimeMillis()).param("sdk_app_id", appId)
                        .param("event", "active")
                        .param("device_id", ChannelChecker.getDeviceId(context))
                        .param("sdk_ver", SDK_VERSION).execute();
                Logger.log("basepay", ApiConfig.RECORD_ACTIVE_PATH + "," + response.getBody());
            }
        }.start();
    }

    public static void setDebugState(boolean state) {
        GumpSDK.debugState = state;
        // Also switches the logger level, so debug logging follows the dev-host setting.
        Logger.logLevel = state ? Logger.LEVEL_DEBUG : Logger.LEVEL_RELEASE;
    }

    public static void setLogoShow(boolean isShow) {
        GumpSDK.logoShow = isShow;
    }

    public static void setFBEnable(boolean enable) {
        GumpSDK.fbEnable = enable;
    }

    public static void setVKEnable(boolean enable) {
        GumpSDK.vkEnable = enable;
    }

    public static void setScreenLandscape(boolean landscape) {
        GumpSDK.landscape = landscape;
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    public static void setUserStateListener(LoginStateListener listener) {
        GumpSDK.userStateListener = listener;
    }

    // pop up login/register view
    private static void openContainer(Activity ctx, int actionType) {
        Intent intent = new Intent(ctx, ContainerActivity.class);
        intent.putExtra("action_type", actionType);
        ctx.startActivity(intent);
    }

    // unified invoking
    public static void start(Activity ctx) {

        if (GumpPreference.getInstance(ctx).shouldShowExchange()) {
            checkExchange(ctx);
        } else {
            openContainer(ctx, GumpPreference.getInstance(ctx).getLoginType());
        }
    }

    private static void checkExchange(final Activity ctx) {
        // executeIfNetOk only runs the task when the network is available. When offline, a toast
        // is shown and neither the exchange window nor the login screen opens.
        new NetAsyncTask<String[]>(ctx) {

            @Override
            protected String[] doInBackground(Void... params) {
                ApiResponse response = DefaultRestClient.newClient(ctx, ApiConfig.AD_HOST)
                        .request(ApiConfig.APP_EXCHANGE_PATH).param(ApiConfig.ParamKeys.APP_ID, appId).execute();

                try {
                    Logger.log("Exchange", "" + response.getMessage());
                    JsonResponse json = (JsonResponse) response.getJson();
                    if (json != null) {
                        int code = json.getInt("code");
                        if (code == 100000) {
                            String downUrl = json.getJsonObject("data").getJsonObject("app").getString("downloadUrl");
                            String picUrl = json.getJsonObject("data").getJsonObject("app").getString("picUrl");
                            File bitmap = ImageFetcher.downloadBitmap(ctx, picUrl);
                            // Returns the pair in a fixed order, the local image path first and
                            // the download link second, which onPostExecute reads as result[0] and
                            // result[1].
                            return new String[] { bitmap.getAbsolutePath(), downUrl };
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(String[] result) {
                if (result != null) {
                    // Lets ExchangeWindow call start again when it closes. Because the window
                    // records a fresh show time, that second call opens ContainerActivity.
                    ExchangeWindow.sourceActivity = ctx;

                    Intent intent = new Intent(ctx, ExchangeWindow.class);
                    intent.putExtra("bitmap", result[0]);
                    intent.putExtra("downUrl", result[1]);

                    ctx.startActivity(intent);
                } else {
                    int loginType = GumpPreference.getInstance(ctx).getLoginType();
                    GumpSDK.openContainer(ctx, loginType);
                }
                super.onPostExecute(result);
            }
        }.executeIfNetOk();
    }

    /**
     * Only notifies the listener and clears no stored login state or static fields.
     */
    public static void logout(Activity ctx) {
        if (GumpSDK.userStateListener != null) {
            userStateListener.onLogout();
        }
    }

    /**
     * Stores userId in the static field that PaymentActivity writes into the pay URL's userId
     * parameter.
     */
    public static void pay(Activity ctx, Bundle payInfo, String userId, PurchaseCallback callback) {
        GumpSDK.userId = userId;
        pay(ctx, payInfo, callback);
    }

    public static void pay(Activity ctx, Bundle payInfo, PurchaseCallback callback) {
        // Kept in a static field so PaymentActivity can report a cancel when the user backs out.
        GumpSDK.purchaseCallback = callback;
        GumpPreference.getInstance(ctx).getLoginType();

        Intent intent = new Intent(ctx, PaymentActivity.class);
        // PaymentActivity reads this Bundle under the same key and requires the product and
        // extraInfo strings to be present.
        intent.putExtra(ApiConfig.ParamKeys.PAY_INFO, payInfo);

        ctx.startActivity(intent);
    }
}
