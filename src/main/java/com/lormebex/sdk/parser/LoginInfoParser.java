package com.lormebex.sdk.parser;

import com.lormebex.sdk.bean.UserCredentials;
import com.lormebex.sdk.json.JsonResponse;

/**
 * Reads the credentials of a sign-in or register answer.
 */
public class LoginInfoParser {

	/**
	 * The credentials in the data of a code-100000 answer, else null.
	 */
	public static UserCredentials parse(JsonResponse json) {
		// A missing code reads as 0, so it fails this check like any other code.
		if (json == null || json.getInt("code") != 100000) {
			return null;
		}
		JsonResponse data = json.getJsonObject("data");
		// A success answer without a data object also gives no credentials.
		if (data == null) {
			return null;
		}
		UserCredentials credentials = new UserCredentials();
		// Each missing field stays null; the others are still filled.
		credentials.nick = data.getString("nick");
		credentials.userId = data.getString("userId");
		credentials.passwd = data.getString("passwd");
		credentials.sessionKey = data.getString("sessionKey");
		return credentials;
	}
}
