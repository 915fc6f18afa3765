/*
 * Turns a RequestTarget, method, header map and optional body provider into an Apache HttpClient
 * request, runs it and wraps the outcome in an HttpResult. execute() creates a fresh client per
 * call and builds the request through the per-method builders. It then copies the response
 * headers, lets the ResponseHandler read the entity and shuts the client down. Transport failures
 * come back as negative error codes instead of exceptions.
 */
package com.lormebex.sdk.rest;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Executes http requests using Apache HttpClient library.
 * 
 *
 */
public class HttpExecutor {

	/**
	 * The connect timeout limits establishing the connection to 15 s; the socket timeout limits
	 * each wait for data to 10 s.
	 */
	public static final int CONNECT_TIMEOUT_MS = 15000;
	public static final int SOCKET_TIMEOUT_MS = 10000;

	private DefaultHttpClient client;

	public ApiResponse execute(RequestTarget target, HttpMethod httpMethod, MultiValueMapInterface headers, RequestBodyProvider requestBodyProvider, ResponseHandler responseHandler) {
		// The field holds only the most recent client, which is the one shutdown() acts on.
		client = createClient();
		// Building happens outside the try, so an exception from a body provider or a null method
		// reaches the caller instead of becoming an error code.
		HttpUriRequest httpUriRequest = buildRequest(target, httpMethod, headers, requestBodyProvider);
		HttpResult result = new HttpResult();
		try {
			HttpResponse httpResponse = client.execute(httpUriRequest);
			for (Header respHeader : httpResponse.getAllHeaders()) {
				result.addHeader(respHeader.getName(), respHeader.getValue());
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				// The handler must consume the entity here, before the finally block shuts down
				// the connection manager; getBody() is read right after because the handler stores
				// the text during parse.
				result.setResult(responseHandler.parse(httpEntity));
				result.setBody(responseHandler.getBody());
			}
			// Set only when parsing returns normally; an exception during parse leaves the status
			// unset and sets an error code instead.
			result.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result.setErrorCode(-100);
		} catch (IOException e) {
			e.printStackTrace();
			result.setErrorCode(-200);
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorCode(-300);
		}finally {
			try {
				// Runs on success and failure alike, closing the connections of the per-call
				// client.
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public DefaultHttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		return new DefaultHttpClient(params);
	}

	public HttpUriRequest buildRequest(RequestTarget requestTarget, HttpMethod httpMethod, MultiValueMapInterface headers, RequestBodyProvider requestBodyProvider) {
		HttpUriRequest httpUriRequest = null;
		switch (httpMethod) {
		case GET:
			httpUriRequest = buildGet(requestTarget, headers);
			break;
		case POST:
			httpUriRequest = buildPost(requestTarget, headers, requestBodyProvider);
			break;
		case PUT:
			httpUriRequest = buildPut(requestTarget, headers, requestBodyProvider);
			break;
		case DELETE:
			httpUriRequest = buildDelete(requestTarget, headers);
			break;
		case OPTIONS:
			httpUriRequest = buildOptions(requestTarget, headers);
			break;
		default:
			break;
		}
		return httpUriRequest;
	}

	public HttpUriRequest buildGet(RequestTarget requestTarget, MultiValueMapInterface headers) {
		// GET, DELETE and OPTIONS address the query URI, while POST and PUT use the base URI and
		// carry data in an entity.
		HttpGet httpGet = new HttpGet(requestTarget.getQueryUri());
		addRequestHeaders(httpGet, headers);
		return httpGet;
	}

	public HttpUriRequest buildPost(RequestTarget requestTarget, MultiValueMapInterface headers, RequestBodyProvider requestBodyProvider) {
		HttpPost httpPost = new HttpPost(requestTarget.getBaseUri());
		addRequestHeaders(httpPost, headers);
		if (requestBodyProvider != null) {
			// The provider sees the target and headers; a null provider or a null entity sends the
			// request without a body.
			HttpEntity httpEntity = requestBodyProvider.buildEntity(requestTarget, headers);
			if (httpEntity != null) {
				httpPost.setEntity(httpEntity);
			}
		}
		return httpPost;
	}

	public HttpUriRequest buildPut(RequestTarget requestTarget, MultiValueMapInterface headers, RequestBodyProvider requestBodyProvider) {
		HttpPut httpPut = new HttpPut(requestTarget.getBaseUri());
		addRequestHeaders(httpPut, headers);
		if (requestBodyProvider != null) {
			HttpEntity httpEntity = requestBodyProvider.buildEntity(requestTarget, headers);
			if (httpEntity != null) {
				httpPut.setEntity(httpEntity);
			}
		}
		return httpPut;
	}

	public HttpUriRequest buildDelete(RequestTarget requestTarget, MultiValueMapInterface headers) {
		HttpDelete httpDelete = new HttpDelete(requestTarget.getQueryUri());
		addRequestHeaders(httpDelete, headers);
		return httpDelete;
	}

	public HttpUriRequest buildOptions(RequestTarget requestTarget, MultiValueMapInterface headers) {
		HttpOptions httpOptions = new HttpOptions(requestTarget.getQueryUri());
		addRequestHeaders(httpOptions, headers);
		return httpOptions;
	}

	private void addRequestHeaders(HttpUriRequest request, MultiValueMapInterface headers) {
		if (headers != null && headers.size() > 0) {
			Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
			for (Map.Entry<String, List<String>> entry : entrySet) {
				String headerName = entry.getKey();
				List<String> values = entry.getValue();
				for (String headerValue : values) {
					// Each value becomes its own header line, so a name with values ["a","b"] is
					// sent twice rather than comma-joined.
					request.addHeader(headerName, headerValue);
				}
			}
		}
	}
	
	public void shutdown() {
		// Acts only on the client from the last execute, which execute already shut down; any
		// exception is printed and swallowed.
		if (client != null) {
			try {
				ClientConnectionManager ccm = client.getConnectionManager();
				if (ccm != null) {
					ccm.shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public enum HttpMethod {
		GET,
		POST,
		PUT,
		DELETE,
		OPTIONS
	}
}
