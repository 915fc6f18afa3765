/*
 * Reports a purchase outcome as a completed result, an error code with message, or a cancellation.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.PurchaseResult;

/**
 * 购买回调接口
 */
public interface PurchaseCallback {
    void onPurchaseCompleted(PurchaseResult result);
    void onPurchaseError(int errorCode, String errorMsg);
    void onPurchaseCanceled();
}
