package com.lormebex.sdk.push;

import android.content.Context;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.json.JsonArray;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.rest.JsonArrayResponseParser;
import com.lormebex.sdk.util.ChannelChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the push messages waiting for this app and device. The push host answers a JSON array.
 */
public class PushFetcher {
	private final Context context;

	public PushFetcher(Context context) {
		this.context = context;
	}

	/**
	 * The waiting messages, or null when there are none or the fetch failed.
	 */
	public List<PushMessage> fetch() {
		// The cast holds because JsonArrayResponseParser is the response handler, and getData
		// gives what the handler parsed.
		JsonArray array = (JsonArray) DefaultRestClient.newClient(context, ApiConfig.PB_HOST)
				.withResponseHandler(new JsonArrayResponseParser())
				.request(ApiConfig.PUSH_FETCH_PATH)
				.param(ApiConfig.ParamKeys.APP_ID, GumpSDK.appId)
				.param("device_id", ChannelChecker.getDeviceId(context))
				.execute().getData();
		// Null here covers a failed request or a body that is not a JSON array. An empty array
		// goes on and gives an empty list.
		if (array == null) {
			return null;
		}
		List<PushMessage> msgs = new ArrayList<PushMessage>();
		for (int i = 0; i < array.length(); i++) {
			JsonResponse json = array.getJsonObject(i);
			PushMessage msg = new PushMessage();
			// Missing keys read as 0 or null, so a partial entry still becomes a message.
			msg.id = json.getInt("id");
			msg.title = json.getString("title");
			msg.content = json.getString("content");
			// A missing interval gives 0.
			msg.intervalMillis = json.getInt("interval");
			msgs.add(msg);
		}
		return msgs;
	}
}
