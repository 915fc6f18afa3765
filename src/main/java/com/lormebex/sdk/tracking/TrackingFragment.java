/*
 * Base class for the login fragments that sends usage pings: a page view, a submit and a submit
 * success. Each call takes the application context on the caller's thread, then builds a fresh
 * client on a new thread. It posts to PING_PATH with a timestamp, the app id, the event name, a
 * small JSON payload, the device id and the SDK version. Calls return at once and pass no result
 * back to the caller.
 */
package com.lormebex.sdk.tracking;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.json.ApiException;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.rest.RequestConfig;
import com.lormebex.sdk.util.ChannelChecker;

public class TrackingFragment extends Fragment {

    protected void reportPageView(final String pageId) {

        // The fragment must be attached when this runs; the thread keeps only the application
        // context, not the activity.
        final Context context = getActivity().getApplicationContext();
        new Thread() {

            public void run() {
                DefaultRestClient client = DefaultRestClient.newClient(context, "http://stats.example");
                client.setRequestConfig(new RequestConfig());

                JsonResponse body = new JsonResponse();
                // A failure while building the payload is only printed; the ping is still sent
                // with whatever fields were set.
                try {
                    body.put("pageId", pageId);
                    body.put("module", "passport");
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                ApiResponse response = client.post(ApiConfig.PING_PATH).param("timestamp", System.currentTimeMillis()).param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", body)
                        .param("device_id", ChannelChecker.getDeviceId(context))
                        .param("sdk_ver", GumpSDK.SDK_VERSION)
                        .execute();

                // Logs the reply body under the basepay tag.
                Log.d("basepay", ApiConfig.PING_PATH + "," + response.getBody());

            }

        }.start();

    }

    /**
     * SignFragment calls this with "sign" or "login" before starting each request.
     */
    protected void reportSubmit(final String mod) {

        final Context context = getActivity().getApplicationContext();
        new Thread() {

            public void run() {
                DefaultRestClient client = DefaultRestClient.newClient(context, "http://stats.example");
                client.setRequestConfig(new RequestConfig());

                JsonResponse body = new JsonResponse();
                try {
                    body.put("module", mod);
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                client.post(ApiConfig.PING_PATH).param("timestamp", System.currentTimeMillis()).param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit")
                        .param("payload", body)
                        .param("device_id", ChannelChecker.getDeviceId(context))
                        .param("sdk_ver", GumpSDK.SDK_VERSION)
                        .execute();
            }

        }.start();

    }

    /**
     * Called with the same module name as reportSubmit once the matching request succeeds and its
     * credentials are parsed.
     */
    protected void reportSubmitSuccess(final String mod) {

        final Context context = getActivity().getApplicationContext();
        new Thread() {

            public void run() {
                DefaultRestClient client = DefaultRestClient.newClient(context, "http://stats.example");
                client.setRequestConfig(new RequestConfig());

                JsonResponse body = new JsonResponse();
                try {
                    body.put("module", mod);
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                client.post(ApiConfig.PING_PATH).param("timestamp", System.currentTimeMillis()).param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_success")
                        .param("payload", body)
                        .param("device_id", ChannelChecker.getDeviceId(context))
                        .param("sdk_ver", GumpSDK.SDK_VERSION)
                        .execute();
            }

        }.start();

    }
}
