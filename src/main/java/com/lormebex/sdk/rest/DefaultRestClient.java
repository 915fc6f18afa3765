/*
 * Builds clients preconfigured for the SDK's API: a factory picks the host, registers response
 * parsers and fills in default headers including a device token. The token is derived from the
 * device's Android and device IDs and cached for the process, so later clients reuse it. Setting
 * RestClient.keepBody here is global and makes the parsers keep the raw response text.
 */
package com.lormebex.sdk.rest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.json.ApiException;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.util.ChannelChecker;

/**
 * Default request builder.
 * <p>
 * The content type is form-urlencoded, and response content is expected to be text_json.
 * <p>
 */
public class DefaultRestClient extends RestClient {

    /**
     * Mutable and shared by all clients; while debug mode is on, clients use the dev host instead.
     */
    public static String baseUrl = "https://api.vendor.example";
    private static final String DEV_BASE_URL = "https://devsdk.vendor.example";

    protected DefaultRestClient(String baseUri) {
        super(baseUri);
    }

    public static DefaultRestClient newClient(Context context) {
        // The host is read at call time, so changing baseUrl or debugState affects only clients
        // created afterwards.
        String baseUri = GumpSDK.debugState ? DEV_BASE_URL : baseUrl;
        Log.d("DefaultRestclient", "baseUri:" + baseUri);
        return newClient(context, baseUri);
    }

    public static DefaultRestClient newClient(Context context, String baseUri) {
        DefaultRestClient requestBuilder = new DefaultRestClient(baseUri);

        // Static flag: once any client is created, parsers everywhere store the response body
        // string for getBody().
        RestClient.keepBody = true;
        // add response parsers
        requestBuilder.withResponseHandler(new ByteArrayResponseParser());
        requestBuilder.withResponseHandler(new JsonResponseParser());

        requestBuilder.setContentType(ContentType.FORM_URLENCODED);
        requestBuilder.addAccept(ContentType.TEXT_JSON);
        // Pairs with the JSON parsers, which decompress responses whose Content-Encoding contains
        // "gzip".
        requestBuilder.addAcceptEncoding("gzip");
        requestBuilder.addHeader("token", getDeviceToken(context));
        requestBuilder.addHeader("X-SDK-VER", GumpSDK.SDK_VERSION);
        return requestBuilder;
    }

    private static String cachedToken = "";

    private static String getDeviceToken(Context context) {
        // An empty cached token means none has been built yet or the last attempt failed, so
        // building is tried again.
        if (cachedToken != null && cachedToken.length() > 0) {
            return cachedToken;
        }
        try {
            JsonResponse json = new JsonResponse();
            json.put("androidId", ChannelChecker.getAndroidId(context));
            json.put("deviceId", ChannelChecker.getDeviceId(context));
            // NO_WRAP keeps the Base64 text on one line so it fits into a single header value.
            cachedToken = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP); // no line wrapping
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return cachedToken;
    }


    private static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 1);
            // Tests the debuggable bit of the application flags; if the package lookup fails, the
            // method returns false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (!debuggable) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
            e.printStackTrace();
        }
        return debuggable;
    }
}
