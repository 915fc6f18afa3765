/*
 * Payment screen launched by GumpSDK.pay. It builds the pay page URL from the static SDK fields
 * and the game's payment Bundle, then hands that URL to PayFollowupFragment as fragment arguments.
 * It forwards activity results to the Google billing helper when one is active. Back presses pop
 * nested fragments first and report a canceled purchase only when none remain. On destroy, it
 * finishes up the billing helper and exits the BluePay helper.
 */
package com.lormebex.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lormebex.sdk.pay.BluePayHelper;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.ui.pay.PayFollowupFragment;
import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.ResourceLookup;

import java.net.URLEncoder;

public class PaymentActivity extends FragmentActivity {
    private static final String LOG_TAG = "PaymentActivity";

    private TextView titleView;
    private static Bundle pendingBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                GumpSDK.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set first, because it supplies the "container" view that the fragment
        // transaction in buildPayUrl targets and the title view used by setTitle.
        setPaymentLayout();
        buildPayUrl();
    }

    private void buildPayUrl() {
        StringBuilder url = new StringBuilder(ApiConfig.getBaseUrl());
        // For example, on the release host in landscape mode this gives RELEASE_API_HOST +
        // "/v2/wide/p/index.do"; in portrait, "/wide" is left out.
        url.append("/v2" + (GumpSDK.landscape ? "/wide" : "") + "/p/index.do");

        StringBuilder query = new StringBuilder("?");
        query.append(ApiConfig.ParamKeys.APP_ID + "=" + GumpSDK.appId);
        query.append("&" + ApiConfig.ParamKeys.APP_KEY + "=" + GumpSDK.appKey);
        query.append("&" + ApiConfig.ParamKeys.USER_ID + "=" + GumpSDK.userId);
        // Requires the PAY_INFO Bundle that GumpSDK.pay puts in the Intent. A missing amount reads
        // as 0.0f.
        Bundle payInfo = getIntent().getBundleExtra(ApiConfig.ParamKeys.PAY_INFO);
        String serverId = payInfo.getString(ApiConfig.ParamKeys.SERVER_ID);
        String roleId = payInfo.getString(ApiConfig.ParamKeys.ROLE_ID);
        String product = payInfo.getString(ApiConfig.ParamKeys.PRODUCT);
        String extraInfo = payInfo.getString(ApiConfig.ParamKeys.EXTRA_INFO);
        float amount = payInfo.getFloat(ApiConfig.ParamKeys.AMOUNT);

        query.append("&" + ApiConfig.ParamKeys.CHANNEL_ID + "=");
        query.append(GumpSDK.channelId);

        query.append("&" + ApiConfig.ParamKeys.SERVER_ID + "=");
        query.append(serverId);

        query.append("&" + ApiConfig.ParamKeys.ROLE_ID + "=");
        query.append(roleId);

        // product and extraInfo must not be null, because URLEncoder.encode throws on null. The
        // single-argument encode uses the platform default charset.
        query.append("&" + ApiConfig.ParamKeys.PRODUCT + "=");
        query.append(URLEncoder.encode(product));

        query.append("&" + ApiConfig.ParamKeys.EXTRA_INFO + "=");
        query.append(URLEncoder.encode(extraInfo));

        query.append("&sdk_ver=");
        query.append(GumpSDK.getVersion());

        query.append("&operator=");
        query.append(URLEncoder.encode(ChannelChecker.getOperatorName(getApplicationContext())));

        // The query ends with "amount=" here and is appended to url before the value, so only url
        // gets the amount and the isgp flag. For example, with an amount of 4.99f, url ends
        // "...&amount=4.99&isgp=true" while URL_QUERY ends "...&amount=".
        query.append("&" + ApiConfig.ParamKeys.AMOUNT + "=");
        url.append(query);
        url.append(amount);

        url.append("&isgp=");
        // Appends the boolean as the text "true" or "false".
        url.append(ChannelChecker.isGpBuild(getApplicationContext()));

        Bundle args = new Bundle();
        args.putString(ApiConfig.ParamKeys.URL, url.toString());
        args.putString(ApiConfig.ParamKeys.URL_QUERY, query.toString());
        PayFollowupFragment fragment = new PayFollowupFragment();
        fragment.setArguments(args);
        // replace rather than add, so any fragment already in the container is swapped out.
        getSupportFragmentManager().beginTransaction().replace(ResourceLookup.getId(this, "container"), fragment).commit();
    }

    /**
     * Sets the header view found in setPaymentLayout, so it only works after onCreate has run.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void setPaymentLayout() {
        setContentView(ResourceLookup.getLayoutId(getApplicationContext(), "pay_container"));
        titleView = (TextView) findViewById(ResourceLookup.getId(this, "title"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GooglePayHelper.billingClient is a static field that exists only while a Google Play
        // purchase is in progress. Results are forwarded to it before the default handling.
        if (GooglePayHelper.billingClient != null) {
            GooglePayHelper.billingClient.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Nested pay screens are popped first, and the purchase is reported as canceled only when
        // leaving the activity itself.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (GumpSDK.purchaseCallback != null) {
                GumpSDK.purchaseCallback.onPurchaseCanceled();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static billing client is finished with createOrder and then cleared, so a later
        // PaymentActivity does not forward results to a stale client.
        if (GooglePayHelper.billingClient != null) {
            GooglePayHelper.billingClient.createOrder();
            GooglePayHelper.billingClient = null;
        }
        BluePayHelper.exit();
    }
}
