/*
 * Reads a response entity as UTF-8 text, decompressing it first when it is gzip-encoded, and
 * parses it into a JsonArray. Any parse or IO failure yields null rather than an exception.
 */
package com.lormebex.sdk.rest;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

import com.lormebex.sdk.json.ApiException;
import com.lormebex.sdk.json.JsonArray;

public class JsonArrayResponseParser extends ResponseHandler{

	public JsonArrayResponseParser() {
	}
	
	public JsonArray parseJsonArray(HttpEntity httpEntity) {
		Header contentEncodingHeader = httpEntity.getContentEncoding();
		if (contentEncodingHeader != null && contentEncodingHeader.getValue() != null) {
			// Uses contains() rather than equality, so a value such as "x-gzip" also triggers
			// decompression.
			if (contentEncodingHeader.getValue().contains(GZIP_ENCODING)) {
				httpEntity = new GzipEntity(httpEntity);
			}
		}
		try {
			String body = EntityUtils.toString(httpEntity, "UTF-8");
			if (RestClient.keepBody) {
				// Stored before the length check, so even a tiny body stays available through
				// getBody().
				this.body = body;
			}
			// Bodies under three characters, such as "" or "[]", return null without parsing.
			if (body == null || body.length() < 3) {
				return null;
			}
			return new JsonArray(body);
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
		return parseJsonArray(httpEntity);
	}

}
