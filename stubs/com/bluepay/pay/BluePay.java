// Stand-in for the BluePay SDK (a billing service). Pay calls answer unpaid (status 2, code 402)
// unless a test has called setPaying(true); then they answer paid (status 1, code 200).
package com.bluepay.pay;

import android.app.Activity;

/**
 * Every pay method ignores its payment details and answers the callback at once, failing with code
 * 400 until Client.init has succeeded.
 */
public class BluePay {
    private static final BluePay instance = new BluePay();
    private static boolean paying = false;

    public static BluePay getInstance() {
        return instance;
    }

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public void payBySMS(Activity activity, String orderId, String currency, String price, int smsId,
            String propsName, boolean showDialog, IPayCallback callback) {
        finish(orderId, callback);
    }

    public void payByCashcard(Activity activity, String userId, String orderId, String productName,
            String cardType, String cardNo, String serialNo, IPayCallback callback) {
        finish(orderId, callback);
    }

    public void payByBank(Activity activity, String orderId, String currency, String price, String propsName,
            boolean showDialog, IPayCallback callback) {
        finish(orderId, callback);
    }

    private void finish(String orderId, IPayCallback callback) {
        if (!Client.isInitialized()) {
            callback.onFinished(2, new BlueMessage(400, "client not initialized"));
        } else if (paying) {
            callback.onFinished(1, new BlueMessage(200, "paid " + orderId));
        } else {
            callback.onFinished(2, new BlueMessage(402, "unpaid " + orderId));
        }
    }
}
