/*
 * Reads a response entity as UTF-8 text, unwrapping gzip when the Content-Encoding says so, and
 * parses it into a JsonResponse. Short bodies and any parse or IO error give null.
 */
package com.lormebex.sdk.rest;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

import com.lormebex.sdk.json.ApiException;
import com.lormebex.sdk.json.JsonResponse;

public class JsonResponseParser extends ResponseHandler {

	public JsonResponse parseJson(HttpEntity httpEntity) {
		Header contentEncodingHeader = httpEntity.getContentEncoding();
		if (contentEncodingHeader != null && contentEncodingHeader.getValue() != null) {
			if (contentEncodingHeader.getValue().contains(GZIP_ENCODING)) {
				httpEntity = new GzipEntity(httpEntity);
			}
		}
		try {
			String body = EntityUtils.toString(httpEntity, "UTF-8");
			if (RestClient.keepBody) {
				// Overwritten on each parse, so the handler holds only the most recent response's
				// text.
				this.body = body;
			}
			// A body of fewer than three characters returns null, so "{}" (two characters) yields
			// null rather than an empty object.
			if (body == null || body.length() < 3) {
				return null;
			}
			return new JsonResponse(body);
		} catch (ParseException ex) {
			ex.printStackTrace();
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object parse(HttpEntity httpEntity) {
		return parseJson(httpEntity);
	}

}
