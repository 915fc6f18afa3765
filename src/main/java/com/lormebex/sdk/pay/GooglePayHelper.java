/*
 * Runs a Google Play in-app purchase for a WebView page. start sets up the billing helper and
 * queries owned items; owned purchases are consumed first, and only then createOrder asks the
 * server for an orderId and launches the purchase flow with it as extra data. A successful
 * purchase is posted to the server with its signature and consumed, and the WebView then loads the
 * result page for that orderId. The static billingClient is shared by the listeners, and the
 * setup, inventory, purchase and consume listeners stop when it is null.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.inapp.billing.helper.util.BillingHelper;
import com.inapp.billing.helper.util.BillingInventory;
import com.inapp.billing.helper.util.BillingPurchase;
import com.inapp.billing.helper.util.BillingResult;
import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetAsyncTask;
import com.lormebex.sdk.bean.Payment;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.util.ResourceLookup;

import java.util.List;

public class GooglePayHelper {
	private static final String TAG = "GoogleFragment";
	private Activity activity;

	/**
	 * Handed to BillingHelper in start; the constructor only logs whether it is empty.
	 */
	private String publicKey = "";
	/**
	 * Appended to the order URL directly after generateOrderUrlQuery, with no separator.
	 */
	private String signature;
	private String developerPayload;
	private WebView webView;

	private String orderId;

	/**
	 * Request code passed with each purchase flow launch.
	 */
	static final int REQUEST_CODE = 10001;

	/**
	 * Static, so each start replaces the helper for every instance, and clearing it to null makes
	 * pending listeners stop at their null checks.
	 */
	public static BillingHelper billingClient;

	private String skuId;
	private String generateOrderUrlQuery;

	/**
	 * Stays up from start until inventory handling ends or an error is shown; touches outside it
	 * don't close it.
	 */
	private ProgressDialog progressDialog;

	public GooglePayHelper(Activity activity, String publicKey, String signature,
			String skuId, String developerPayload, String generateOrderUrlQuery) {
		this.activity = activity;
		this.skuId = skuId;
		this.signature = signature;
		this.developerPayload = developerPayload;
		this.generateOrderUrlQuery = generateOrderUrlQuery;

		this.publicKey = publicKey;
		Log.d(TAG, "Google Play public key is "
				+ (TextUtils.isEmpty(this.publicKey) ? "empty" : "got"));

		Log.d(TAG,
				"Google Play skuId is "
						+ (TextUtils.isEmpty(skuId) ? "empty" : "got"));
	}

	/**
	 * Must run after construction; the webView given here later receives the result page.
	 */
	public void start(WebView webView) {
		this.webView = webView;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		billingClient = new BillingHelper(activity, publicKey);
		billingClient.startSetup(new BillingHelper.SetupFinishedListener() {

			@Override
			public void onSetupFinished(BillingResult result) {
				Log.d(TAG, "Setup finished.");
				// Have we been disposed of in the meantime? If so, quit.
				if (result.isSuccess() && billingClient != null) {
					// IAB is fully set up!
					// Now, query for purchased items
					Log.d(TAG, "Setup successful. Querying inventory.");
					billingClient.queryInventoryAsync(inventoryListener);
				} else {
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					showError();
				}
			}
		});
	}

	/**
	 * Builds the order URL from the caller's query, the signature, payType gp and the Google Play
	 * sub gate id; a code 100000 response launches the purchase flow for skuId, any other response
	 * ends without a message.
	 */
	private void createOrder() {
		StringBuilder builder = new StringBuilder(ApiConfig.ORDER_GENERATE_PATH);
		builder.append(generateOrderUrlQuery);
		builder.append(signature);
		builder.append("&payType=gp&");
		builder.append(ApiConfig.ParamKeys.SUB_PAY_GATE_ID);
		builder.append("=");
		builder.append(Payment.GOOGLE_PLAY);

		final String url = builder.toString();
		new NetAsyncTask(activity) {

			protected ApiResponse request(Void... params) {
				return DefaultRestClient.newClient(activity).url(url).get();
			}

			protected void handleResponse(ApiResponse response) {
				if (response != null) {
					Log.d(TAG, response.getBody() + "");
					JsonResponse jsonResponse = (JsonResponse) response
							.getData();
					if (jsonResponse != null
							&& jsonResponse
									.getInt("code") == 100000) {
						JsonResponse data = jsonResponse
								.getJsonObject("data");
						// Kept in the field so sendPurchaseToServer can later load the result page
						// for this order.
						orderId = data.getString("orderId");
						launchPurchaseFlow(orderId, skuId);
					}
				}
				super.onPostExecute(response);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return request((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object response) {
				handleResponse((ApiResponse) response);
			}

		}.executeIfNetOk();
	}

	/**
	 * The server orderId travels as the purchase flow's extra data; synchronized serializes
	 * launches on this helper.
	 */
	protected synchronized void launchPurchaseFlow(String extraData, String skuId) {
		billingClient.launchPurchaseFlow(activity, skuId, REQUEST_CODE,
				purchaseListener, extraData);
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result,
				BillingInventory inventory) {

			Log.d(TAG, "Query inventory finished.");
			// A failed query, or a helper cleared meanwhile, closes the dialog and shows
			// pay_error.
			if (result.isFailure() || billingClient == null) {
				showError();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			List<BillingPurchase> purchases = inventory
					.getAllPurchases();
			// With nothing owned the order is created at once; otherwise creation waits for
			// multiConsumeListener, so no owned item is left unconsumed before buying again.
			if (purchases == null || purchases.isEmpty()) {
				progressDialog.dismiss();
				createOrder();
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			} else {
				// Consume every owned purchase before creating a new order
				Log.d(TAG, "We have gas. Consuming it.");
				billingClient.consumeMultiAsync(purchases,
						multiConsumeListener);
				return;
			}
		}
	};

	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {

		@Override
		public void onPurchaseFinished(BillingResult result,
				BillingPurchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (billingClient == null || result.isFailure()) {
				// A failed or cancelled purchase ends here silently; the progress dialog was
				// already closed before the flow launched.
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// The server post and the consumption both run asynchronously and neither waits for
			// the other.
			sendPurchaseToServer(purchase);
			billingClient.consumeAsync(purchase,
					consumeListener);
		}
	};

	/**
	 * Only logs the consumption result; nothing later depends on it.
	 */
	BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(BillingPurchase purchase,
				BillingResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			// if we were disposed of in the meantime, quit.
			if (billingClient == null) {
				return;
			}
			Log.d(TAG, "consume result:" + result);

		}
	};

	BillingHelper.ConsumeMultiFinishedListener multiConsumeListener = new BillingHelper.ConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<BillingPurchase> purchases,
				List<BillingResult> result) {
			// Failed consumptions are only logged; the order is still created afterwards whatever
			// each result was.
			for (BillingResult r : result) {
				if (!r.isSuccess()) {
					Log.d(TAG, "comsume fail :" + r + ","
							+ r.getResponse());
				}
			}

			progressDialog.dismiss();

			createOrder();
			Log.d(TAG, "multi purchases consumed");
		}
	};

	/**
	 * Posts the purchase data and signature with the app and channel ids to the Google Play
	 * payment path, then loads the result page for the stored orderId whatever the response was.
	 */
	private void sendPurchaseToServer(final BillingPurchase purchase) {
		new NetAsyncTask(activity) {

			protected ApiResponse request(Void... params) {

				return DefaultRestClient
						.newClient(activity)
						.url(ApiConfig.GP_PAY_PATH)
						.addParam("appId", GumpSDK.appId)
						.addParam("channelId", GumpSDK.channelId)
						.addParam("purchase", purchase.getPurchaseData())
						.addParam("sig", purchase.getSignature()).post();
			}

			protected void handleResponse(ApiResponse response) {
				// webView stays null until start has run.
				if (webView != null) {
					webView.loadUrl(ApiConfig.getBaseUrl() + "/v2/p/result.do?oid="
							+ orderId);
				}
				super.onPostExecute(response);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return request((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object response) {
				handleResponse((ApiResponse) response);
			}

		}.executeIfNetOk();
	}

	/**
	 * Works whether the dialog was never created or is already closed, then shows the pay_error
	 * toast.
	 */
	private void showError() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(activity,
				ResourceLookup.getString(activity, "pay_error"),
				Toast.LENGTH_SHORT).show();
	}
}
