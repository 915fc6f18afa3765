/*
 * JavaScript bridge for a payment page shown in a PaymentActivity. The page calls payWithGP or
 * payWithBlue, which post the matching helper onto the UI thread, handing it the WebView and the
 * order query string. closeWin ends the page and reports to the SDK purchase callback, and hasGP
 * lets the page check for Google Play support first.
 */
package com.lormebex.sdk.web;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.pay.BluePayHelper;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.util.ChannelChecker;

public class JSPay {
    private final static String TAG="JSPay";

    private PaymentActivity context;
    private WebView web;
    private String generateOrderUrlQuery;

    public JSPay(Context context,WebView web,String generateOrderUrlQuery){
        // A context that is not a PaymentActivity throws ClassCastException here, while a null one
        // leaves the field null so both pay methods do nothing.
        this.context=(PaymentActivity)context;
        this.generateOrderUrlQuery=generateOrderUrlQuery;
        this.web=web;
    }
    
    @JavascriptInterface
	public void closeWin(String uid, String username, String sessionKey) {
		// The callback is invoked with null and only when one is registered.
		context.finish();
		if(GumpSDK.purchaseCallback!=null){
			GumpSDK.purchaseCallback.onPurchaseCompleted(null);
		}
	}

    @JavascriptInterface
    public void payWithGP(final String productId,final String price,final String itemTitle,final String description){
        if(context!=null){
            // JavascriptInterface methods run on a WebView background thread, so the helper, which
            // receives the WebView, is created on the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The helper constructor takes itemTitle before price, the reverse of this
                    // method's parameter order.
                    new GooglePayHelper(context,productId,itemTitle,price,description,generateOrderUrlQuery).start(web);
                }
            });
        }
    }

    @JavascriptInterface
    public void payWithBlue(final int payGateId,final int price,final String cardNo,final String roleId){
        Log.d(TAG,"blue pay=>"+payGateId+","+price+","+roleId);
        if(context!=null){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logs the thread name, which should be the main thread at this point.
                    Log.d(TAG,"current thread:"+Thread.currentThread().getName());
                    new BluePayHelper(context,web,generateOrderUrlQuery).pay(payGateId,price,cardNo,roleId);
                }
            });
        }
    }


    @JavascriptInterface
	public boolean hasGP() {
    	// The result is returned synchronously to the calling JavaScript.
    	return ChannelChecker.isGooglePlaySupported(context);
    }
}
