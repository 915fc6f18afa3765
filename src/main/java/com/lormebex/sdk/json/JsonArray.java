package com.lormebex.sdk.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of an API answer; its elements are read as JsonResponse objects.
 */
public class JsonArray {

	private final JSONArray json;

	public JsonArray(String text) throws ApiException {
		try {
			json = new JSONArray(text);
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	public int length() {
		return json.length();
	}

	public JsonResponse getJsonObject(int index) {
		// An element that is not an object, or an index out of range, gives a JsonResponse around
		// null.
		return new JsonResponse(json.optJSONObject(index));
	}
}
