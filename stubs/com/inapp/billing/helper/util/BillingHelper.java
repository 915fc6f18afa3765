// Stand-in for the in-app billing helper (a billing service). Set-up succeeds and owned purchases
// can be listed and consumed; a purchase flow answers unpaid (USER_CANCELED) unless a test has
// called setPaying(true), and then makes an owned purchase whose data names the sku and the extra
// data. No purchase screen is started, and the signature is a SHA-256 digest of key and data.
package com.inapp.billing.helper.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingHelper {
    private static final List<BillingPurchase> owned = new ArrayList<BillingPurchase>();
    private static boolean paying = false;

    private final String publicKey;
    private boolean setUp = false;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(BillingPurchase purchase, BillingResult result);
    }

    public interface ConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<BillingPurchase> purchases, List<BillingResult> results);
    }

    public BillingHelper(Activity activity, String publicKey) {
        this.publicKey = publicKey;
    }

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static List<BillingPurchase> getOwned() {
        return owned;
    }

    public void startSetup(SetupFinishedListener listener) {
        setUp = true;
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkSetUp();
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refreshed"), new BillingInventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
            String extraData) {
        checkSetUp();
        if (!paying) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Unpaid"), null);
            return;
        }
        try {
            String data = new JSONObject().put("productId", sku).put("developerPayload", extraData)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String signature = Base64.encodeToString(digest.digest((publicKey + data).getBytes("UTF-8")), Base64.NO_WRAP);
            BillingPurchase purchase = new BillingPurchase(data, signature);
            owned.add(purchase);
            listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), purchase);
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No purchase screen is started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(BillingPurchase purchase, ConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeMultiAsync(List<BillingPurchase> purchases, ConsumeMultiFinishedListener listener) {
        List<BillingResult> results = new ArrayList<BillingResult>();
        for (BillingPurchase purchase : purchases) {
            results.add(consume(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    private BillingResult consume(BillingPurchase purchase) {
        checkSetUp();
        return owned.remove(purchase) ? new BillingResult(BillingResult.OK, "Consumed")
                : new BillingResult(BillingResult.ITEM_NOT_OWNED, "Not owned");
    }

    /**
     * Releases the helper; it takes no calls after this.
     */
    public void createOrder() {
        setUp = false;
    }

    private void checkSetUp() {
        if (!setUp) {
            throw new IllegalStateException("billing helper is not set up");
        }
    }
}
