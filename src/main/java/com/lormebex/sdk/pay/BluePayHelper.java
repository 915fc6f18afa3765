/*
 * Runs a BluePay payment for a WebView page: pay initializes the BluePay client behind a progress
 * dialog, createOrder asks the server for an order id, and payType then picks SMS, 12call or
 * TrueMoney cash card, or bank payment with that id. The class is itself the IPayCallback handed
 * to each BluePay call, so onFinished gets the outcome and on success loads the server result page
 * for orderId. orderId is written by the order response and read by onFinished, so a payment must
 * pass through createOrder first.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetAsyncTask;
import com.lormebex.sdk.bean.Payment;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.util.ResourceLookup;

import java.net.URLEncoder;
import java.util.ArrayList;

public class BluePayHelper extends IPayCallback {

	private static final String TAG = "BluePayHelper";

	private Activity activity;
	private WebView webView;
	private String generateOrderUrlQuery;
	private String orderId;
	/**
	 * Currency sent with SMS and bank payments; the cash-card calls pass none.
	 */
	private String currency = "THB";
	private static final long serialVersionUID = 4249886893274161300L;

	/**
	 * Bound to the activity's main looper, so the result-page load posted from onFinished runs on
	 * the UI thread.
	 */
	private Handler handler;

	public BluePayHelper(Activity activity, WebView webView, String generateOrderUrlQuery) {
		this.activity = activity;
		this.webView = webView;
		this.generateOrderUrlQuery = generateOrderUrlQuery;
		handler = new Handler(activity.getMainLooper());
	}

	public void pay(final int payType, final int cost, final String cardNum, final String roleId) {

		// Reference info is set before Client.init so the client has it when it starts.
		Client.setRefInfo("en", "YOUR_BLUEPAY_KEY", 56, "1000",
				new ArrayList());
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.show();

		Client.init(activity, new BlueInitCallback() {
			public void initComplete(String result, String msg) {
				dialog.cancel();
				// Only the result string "200" goes on to order creation; anything else shows the
				// pay_error toast.
				if (result.equals("200")) {

					createOrder(payType, cost, cardNum, roleId);
				} else {
					Toast.makeText(activity,
							ResourceLookup.getString(activity, "pay_error"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void payBySms(String orderId, int cost) {
		// The amount is sent as text of cost times 100, so a cost of 5 becomes "500".
		BluePay.getInstance().payBySMS(activity, orderId, currency,
				String.valueOf(cost * 100), 0, null, true, this);
	}

	private void payByTwelveCallCard(String orderId, String cardNum) {
		// Cash-card payments identify the player by GumpSDK.userId and differ only in the card
		// type string, "12call" here and "truemoney" below.
		BluePay.getInstance().payByCashcard(activity, GumpSDK.userId, orderId,
				null, "12call", cardNum, null, this);
	}

	private void payByTrueMoney(String orderId, String cardNum) {
		BluePay.getInstance().payByCashcard(activity, GumpSDK.userId, orderId,
				null, "truemoney", cardNum, null, this);
	}

	private void payByBank(String orderId, int cost) {
		BluePay.getInstance().payByBank(activity, orderId, currency,
				String.valueOf(cost * 100), null, true, this);
	}

	private void createOrder(final int payType, final int cost,
			final String cardNum, String roleId) {
		StringBuilder builder = new StringBuilder(ApiConfig.ORDER_GENERATE_PATH);
		// cost follows the caller's query text with no separator, so generateOrderUrlQuery must
		// end where the cost value belongs.
		builder.append(generateOrderUrlQuery);
		builder.append(cost);
		builder.append("&payType=");
		builder.append("blueMobile");
		builder.append("&");
		builder.append(ApiConfig.ParamKeys.SUB_PAY_GATE_ID);
		builder.append("=");
		builder.append(payType);
		builder.append("&cardNum=");
		// String.valueOf turns a null cardNum into the text "null", so SMS and bank orders still
		// carry a cardNum parameter.
		builder.append(URLEncoder.encode(String.valueOf(cardNum)));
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
					// Only code 100000 yields an orderId and a payment; other codes, or no parsed
					// JSON, end without any message.
					if (jsonResponse != null
							&& jsonResponse
									.getInt("code") == 100000) {
						JsonResponse data = jsonResponse
								.getJsonObject("data");
						orderId = data.getString("orderId");
						// A payType matching no case creates the order but starts no payment.
						switch (payType) {
						case Payment.BLUEPAY_SMS:
							payBySms(orderId, cost);
							break;
						case Payment.BLUEPAY_12CALL:
							payByTwelveCallCard(orderId, cardNum);
							break;
						case Payment.BLUEPAY_TRUEMONEY:
							payByTrueMoney(orderId, cardNum);
							break;
						case Payment.BLUEPAY_BANK:
							payByBank(orderId, cost);
							break;
						}
					}
				}else{
					Toast.makeText(activity,
							ResourceLookup.getString(activity, "pay_error"),
							Toast.LENGTH_SHORT).show();
				}
				// Passes the response on to NetAsyncTask's own post-execute handling once this
				// override has used it.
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

	@Override
	public void onFinished(int status, final BlueMessage message) {
		// 1: payment finished, 2: payment error
		switch (status) {
		case 1:
			Log.d(TAG, "blue message:" + message.getCode() + ","
					+ message.getDesc());
			// Status 1 with a code other than 200 is only logged; 200 shows a dialog for 1000 ms,
			// then loads the result page for the stored orderId.
			if (message.getCode() == 200) {
				final ProgressDialog dialog = new ProgressDialog(activity);
				dialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
						webView.loadUrl(ApiConfig.getBaseUrl()
								+ "/v2/p/result.do?oid=" + orderId);
					}
				}, 1000);
			}
			break;
		case 2:
			Log.d(TAG, "blue message:" + message.getCode() + ","
					+ message.getDesc());
			// Other statuses than 1 and 2 are ignored.
			Toast.makeText(activity, ResourceLookup.getString(activity, "pay_error"), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public static void exit() {
		Client.exit();
	}

}
