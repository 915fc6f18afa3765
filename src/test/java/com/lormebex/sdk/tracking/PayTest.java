/*
 * Tests the PaymentActivity pay flow. GumpSDK.pay starts the activity, which shows
 * PayFollowupFragment with a WebView. The page's script talks back through the JSPay bridge, which
 * the tests call directly to pay through Google Play billing or BluePay and to close the window.
 * Results reach the game through the PurchaseCallback given to pay, which appends to events. The
 * static paying flags of BillingHelper and BluePay decide whether a purchase goes through.
 */
package com.lormebex.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bluepay.pay.BluePay;
import com.inapp.billing.helper.util.BillingHelper;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.SdkTest;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.rest.HttpResult;
import com.lormebex.sdk.ui.pay.PayFollowupFragment;
import com.lormebex.sdk.util.ResourceLookup;
import com.lormebex.sdk.web.JSPay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayTest extends SdkTest {
    private PaymentActivity activity;

    @After
    public void unpaid() {
        // Both flags are static, so one left true would let later tests pay successfully.
        BillingHelper.setPaying(false);
        BluePay.setPaying(false);
    }

    private PayFollowupFragment openPay() {
        Bundle payInfo = new Bundle();
        payInfo.putString("serverId", "s1");
        payInfo.putString("roleId", "r1");
        payInfo.putString("product", "100 gems");
        payInfo.putString("extraInfo", "x=1");
        payInfo.putFloat("amount", 4.99f);
        GumpSDK.pay(game, payInfo, "u1", new PurchaseCallback() {
            public void onPurchaseCompleted(PurchaseResult result) {
                events.add("completed");
            }

            public void onPurchaseError(int errorCode, String errorMsg) {
                events.add("error");
            }

            public void onPurchaseCanceled() {
                events.add("canceled");
            }
        });
        // Robolectric does not launch started activities, so the intent that pay sent is taken
        // from the game context and built into the activity here.
        activity = Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The fragment may not be in place when setup returns, so this waits for it.
        waitFor(() -> page() != null);
        return page();
    }

    private PayFollowupFragment page() {
        return (PayFollowupFragment) activity.getSupportFragmentManager().findFragmentById(ResourceLookup.getId(activity, "container"));
    }

    private WebView web() {
        // the support library wraps the page's view in a frame of its own
        return (WebView) ((ViewGroup) page().getView()).getChildAt(0);
    }

    private JSPay bridge() {
        // Fetches the object the page registered under the JavaScript name JSPay, the one the
        // page's script calls.
        return (JSPay) shadowOf(web()).getJavascriptInterface("JSPay");
    }

    /** Calls the bridge off the main thread, as a web page's script does. */
    private void fromPage(java.util.function.Consumer<JSPay> call) throws InterruptedException {
        JSPay bridge = bridge();
        Thread thread = new Thread(() -> call.accept(bridge));
        thread.start();
        // join waits only for the call itself; any work it posts can still be pending, which is
        // why the tests wait afterwards.
        thread.join();
    }

    private String resultPage(String orderId) {
        return "https://api.sdkhost.example/v2/p/result.do?oid=" + orderId;
    }

    @Test
    public void payPageLoadsWithThePayInfoAndCloses() {
        openPay();
        String url = shadowOf(web()).getLastLoadedUrl();
        // The query carries the app, user and pay info, encoded (for example "100 gems" becomes
        // 100+gems and x=1 becomes x%3D1). The operator value is not fixed here, so only the start
        // and the end of the URL are compared.
        assertTrue(url, url.startsWith("https://api.sdkhost.example/v2/wide/p/index.do?appId=app1&appKey=key1&userId=u1"
                + "&channelId=1000&serverId=s1&roleId=r1&product=100+gems&extraInfo=x%3D1&sdk_ver=3.3.3&operator="));
        assertTrue(url, url.endsWith("&amount=4.99&isgp=false"));
        assertTrue(web().getSettings().getJavaScriptEnabled());
        // Calls the chrome client as the WebView would when the page reports its title, which the
        // activity then shows in its title view.
        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), "Shop");
        assertEquals("Shop", ((TextView) view(activity, "title")).getText().toString());
        waitFor(() -> !backend.received("/ping").isEmpty());
        assertTrue(backend.received("/ping").get(0).get("payload").contains("\"module\":\"pay\""));

        // Back reports canceled. A later closeWin, even with only null arguments, still finishes
        // the activity and reports completed.
        activity.onBackPressed();
        assertEquals("canceled", events.get(0));
        bridge().closeWin(null, null, null);
        assertTrue(activity.isFinishing());
        assertEquals("completed", events.get(1));
    }

    @Test
    public void googlePlayConsumesOwnedOrdersAndPays() throws Exception {
        // The carrier name set here must appear as the operator of the order.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("China Mobile");
        openPay();
        // hasGP is read anew on each call, so it changes once the Play Store package is installed.
        assertFalse(bridge().hasGP());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(game.getPackageManager()).installPackage(play);
        assertTrue(bridge().hasGP());

        // a purchase left owned by an earlier session
        BillingHelper.setPaying(true);
        BillingHelper earlier = new BillingHelper(activity, "gp-key");
        earlier.startSetup(result -> { });
        earlier.launchPurchaseFlow(activity, "gems_100", 1, (result, purchase) -> { }, "O0");
        BillingHelper.setPaying(false);

        // as the pay page calls it: key, sku, amount, payload
        fromPage(bridge -> bridge.payWithGP("gp-key", "gems_100", "4.99", "payload"));
        // With paying off, the bridge still creates order O1 and consumes the owned purchase. The
        // new purchase does not go through, so no receipt reaches gp.do even after a second of
        // idling.
        waitFor(() -> backend.orders().size() == 1);
        Map<String, String> order = backend.orders().get("O1");
        assertEquals("gp", order.get("payType"));
        assertEquals("1003000", order.get("subPayGateId"));
        assertEquals("4.99", order.get("amount"));
        assertEquals("China Mobile", order.get("operator"));
        assertTrue(BillingHelper.getOwned().isEmpty());
        idleFor(1000);
        assertTrue(backend.received("/v1/pay/gp.do").isEmpty());

        BillingHelper.setPaying(true);
        fromPage(bridge -> bridge.payWithGP("gp-key", "gems_100", "4.99", "payload"));
        // Once paid, the web view loads the result page of order O2. The receipt sent to the
        // backend has O2 as developer payload and a non-empty signature, and the bought item is
        // consumed.
        waitFor(() -> resultPage("O2").equals(shadowOf(web()).getLastLoadedUrl()));
        Map<String, String> purchase = backend.received("/v1/pay/gp.do").get(0);
        assertTrue(purchase.get("purchase"), purchase.get("purchase").contains("\"developerPayload\":\"O2\""));
        assertFalse(purchase.get("sig").isEmpty());
        assertTrue(BillingHelper.getOwned().isEmpty());
    }

    @Test
    public void bluePayCardOrderPaysOrFails() throws Exception {
        openPay();
        fromPage(bridge -> bridge.payWithBlue(1024002, 50, "1234 5678 9012", "r1"));
        String payError = ResourceLookup.getString(activity, "pay_error");
        // With BluePay's flag off, the card payment ends in the pay_error toast after order O1 was
        // created with the card number and amount.
        waitFor(() -> payError.equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> order = backend.orders().get("O1");
        assertEquals("blueMobile", order.get("payType"));
        assertEquals("1024002", order.get("subPayGateId"));
        assertEquals("1234 5678 9012", order.get("cardNum"));
        assertEquals("50", order.get("amount"));

        BluePay.setPaying(true);
        fromPage(bridge -> bridge.payWithBlue(1024002, 50, "1234 5678 9012", "r1"));
        waitFor(() -> backend.orders().size() == 2);
        // The idle lets the result page load, so the URL check sees the final page.
        idleFor(1000);
        assertEquals(resultPage("O2"), shadowOf(web()).getLastLoadedUrl());
    }

    /**
     * Wraps JSON text in an HttpResult, the form handlePayResult takes.
     */
    private HttpResult answer(String json) throws Exception {
        HttpResult result = new HttpResult();
        result.setResult(new JsonResponse(json));
        return result;
    }

    @Test
    public void payResultWithAUrlGoesOnToThatPage() throws Exception {
        // With code 100000 and a url, the order id and extra info go back to the game in the
        // result intent, and the url opens in a page pushed onto the back stack.
        openPay().handlePayResult(activity, answer("{\"code\":100000,\"msg\":\"ok\",\"oid\":\"O7\",\"url\":\"https://api.sdkhost.example/next\"}"), "x=1", false);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("O7", result.getStringExtra("orderId"));
        assertEquals("x=1", result.getStringExtra("extraInfo"));
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        assertEquals("https://api.sdkhost.example/next", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void payResultWithoutAUrlFinishes() throws Exception {
        openPay().handlePayResult(activity, answer("{\"code\":100000,\"msg\":\"ok\",\"oid\":\"O8\"}"), "x=1", false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedOrMissingPayResultGivesPayError() throws Exception {
        String payError = ResourceLookup.getString(game, "pay_error");
        openPay().handlePayResult(activity, answer("{\"code\":100001,\"msg\":\"no\"}"), "x=1", false);
        assertEquals(payError, ShadowToast.getTextOfLatestToast());
        // Resetting makes the next check see a toast raised for the null result, not the one left
        // from the first call.
        ShadowToast.reset();
        page().handlePayResult(activity, null, "x=1", false);
        assertEquals(payError, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
