/*
 * JavaScript bridge for a login page in a WebView: the page calls closeWin to save the login as
 * ACCOUNT_TYPE_FB, publish the user id and return it with the session key to the hosting Activity,
 * and can read the app id and device id.
 */
package com.lormebex.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.util.ChannelChecker;

public class JSPassport {

	/**
	 * Must be an Activity, because closeWin casts it to return a result and finish.
	 */
	private Context context;

	public JSPassport(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void closeWin(String uid, String username, String sessionKey) {
		// Login type and username are stored in preferences before the Activity closes.
		GumpPreference.getInstance(this.context).setLoginType(GumpPreference.ACCOUNT_TYPE_FB);
		GumpPreference.getInstance(this.context).setQuickUsername(username);
		Intent intent = new Intent();
		// The uid is kept both in the static GumpSDK.userId and in the result intent's extras.
		GumpSDK.userId = uid;
		intent.putExtra(ContainerActivity.USER_ID, uid);
		intent.putExtra(ContainerActivity.ACCOUNT_TYPE, GumpPreference.ACCOUNT_TYPE_FB);
		intent.putExtra(ContainerActivity.SESSION_KEY, sessionKey);
		((Activity) context).setResult(Activity.RESULT_OK, intent);
		((Activity) context).finish();
	}

	@JavascriptInterface
	public String getAppId() {
		return GumpSDK.appId;
	}

	@JavascriptInterface
	public String getDeviceId() {
		return ChannelChecker.getDeviceId(context);
	}
}
