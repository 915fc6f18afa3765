/*
 * Wraps an org.json JSONObject so API JSON is parsed, read and built through one type, with parse
 * and put failures turned into the checked ApiException; reads use the opt methods, so a wrong
 * type also gives 0 or null.
 */
package com.lormebex.sdk.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object of an API answer. Reads give 0 or null for a missing key instead of throwing.
 */
public class JsonResponse {

	private final JSONObject json;

	public JsonResponse() {
		json = new JSONObject();
	}

	public JsonResponse(String text) throws ApiException {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	/**
	 * Keeps the given object itself, so JsonArray and getJsonObject wrap parts of a parsed answer
	 * without parsing text again.
	 */
	JsonResponse(JSONObject json) {
		this.json = json;
	}

	public int getInt(String key) {
		return json.optInt(key);
	}

	public String getString(String key) {
		return json.optString(key, null);
	}

	public JsonResponse getJsonObject(String key) {
		JSONObject object = json.optJSONObject(key);
		// Null rather than an empty wrapper, so callers such as LoginInfoParser can test for
		// presence.
		return object == null ? null : new JsonResponse(object);
	}

	public JsonResponse put(String key, Object value) throws ApiException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new ApiException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
