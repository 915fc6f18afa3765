/*
 * Base class for payment screens that holds the shared result handling and the payment pings. It
 * extends Fragment directly, so it has none of the TrackingFragment login pings. handlePayResult
 * turns the server reply to a payment request into an activity result, then either opens
 * PayFollowupFragment with the returned url or finishes the activity. Each report method sends one
 * ping to PING_PATH on a new thread, with the pay module's own payload.
 */
package com.lormebex.sdk.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ui.pay.PayFollowupFragment;
import com.lormebex.sdk.json.ApiException;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.rest.RequestConfig;
import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.ResourceLookup;

public class PayFragment extends Fragment {


    /**
     * Puts the url into the arguments of a new PayFollowupFragment and swaps it into the
     * "container" view. The change goes on the back stack without a name, so back returns to this
     * screen.
     */
    protected void pushFragment(String oid, String extraInfo, String url) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);

        PayFollowupFragment fragment = new PayFollowupFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ApiConfig.ParamKeys.URL, url);
        fragment.setArguments(bundle);

        fragmentTransaction.replace(ResourceLookup.getId(getActivity(), "container"), fragment).commit();
    }

    /**
     * context must be an Activity, since it is cast to set the result and to finish.
     */
    protected void handlePayResult(Context context, ApiResponse response, String extraInfo, boolean hasQuery) {

        if(response == null) {
            Toast.makeText(context, ResourceLookup.getString(context,"pay_error"), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonResponse r = (JsonResponse) response.getJson();
        // A missing JSON body or any code other than 100000 is handled like a null response: an
        // error toast and no activity result.
        if(r==null || r.getInt("code") != 100000 ) {
            Toast.makeText(context, ResourceLookup.getString(context,"pay_error"), Toast.LENGTH_SHORT).show();
            return;
        }

        String oid = r.getString(ApiConfig.ParamKeys.OID);
        String url = r.getString(ApiConfig.ParamKeys.URL);

        // The result carries code 100000, the server message, the order id and the caller's
        // extraInfo. It is set as RESULT_OK before either branch below runs.
        Intent intent = new Intent();
        intent.putExtra(ApiConfig.ParamKeys.CODE,100000);
        intent.putExtra(ApiConfig.ParamKeys.MSG, r.getString(ApiConfig.ParamKeys.MSG));
        intent.putExtra(ApiConfig.ParamKeys.ORDER_ID,oid);
        intent.putExtra(ApiConfig.ParamKeys.EXTRA_INFO,extraInfo);


        ((Activity) context).setResult(Activity.RESULT_OK, intent);

        if (!TextUtils.isEmpty(url)) {
            // a returned url means the payment continues on a follow-up page
            intent.putExtra(ApiConfig.ParamKeys.CODE, -3);
            pushFragment(oid, extraInfo, url);
        } else {
            // With no url, a true hasQuery keeps the activity open with an error toast; false
            // finishes it, delivering the result set above.
            if (hasQuery) {
                Toast.makeText(context, ResourceLookup.getString(context,"pay_error"), Toast.LENGTH_SHORT).show();
            } else {
                ((Activity) context).finish();
            }
        }

    }

    protected void reportPayPageView(final String pageId) {

        // The application context is taken on the calling thread, so the fragment must be attached
        // when this is called; the thread itself never touches the fragment.
        final Context context = getActivity().getApplicationContext();
        new Thread() {

            public void run() {
                DefaultRestClient client = DefaultRestClient.newClient(context, "http://stats.example");
                client.setRequestConfig(new RequestConfig());

                JsonResponse body = new JsonResponse();
                try {
                    body.put("pageId", pageId);
                    body.put("module", "pay");
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                // Same ping shape as TrackingFragment.reportPageView, with module pay and no
                // sdk_ver parameter.
                ApiResponse response = client.post(ApiConfig.PING_PATH).param("timestamp", System.currentTimeMillis()).param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", body)
                        .param("device_id", ChannelChecker.getDeviceId(context))
                        .execute();
                Log.d("basepay", ApiConfig.PING_PATH + "," + response.getBody());
            }

        }.start();

    }

    protected void reportPaySubmit(final String payGateId) {

        final Context context = getActivity().getApplicationContext();
        new Thread() {

            public void run() {
                DefaultRestClient client = DefaultRestClient.newClient(context, "http://stats.example");
                client.setRequestConfig(new RequestConfig());

                JsonResponse body = new JsonResponse();
                try {
                    body.put("paygateId", payGateId);
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                // Sends the pay gate id as the payload under event submit_pay; the response is not
                // read.
                client.post(ApiConfig.PING_PATH).param("timestamp", System.currentTimeMillis()).param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_pay")
                        .param("payload", body)
                        .param("device_id", ChannelChecker.getDeviceId(context))
                        .execute();
            }

        }.start();

    }

}
