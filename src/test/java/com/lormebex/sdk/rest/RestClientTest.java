/*
 * Tests the REST layer mostly without sending anything. The client helper builds a
 * DefaultRestClient with two params, and build passes its spec and headers to HttpExecutor to get
 * the Apache HTTP request that would be sent, so the URL, headers and body can be read. The parser
 * tests feed JsonResponseParser hand-made entities, and one test makes a real request to a host
 * that cannot resolve.
 */
package com.lormebex.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Base64;

import com.lormebex.sdk.SdkTestRunner;
import com.lormebex.sdk.json.JsonResponse;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

@RunWith(SdkTestRunner.class)
public class RestClientTest {

    private static DefaultRestClient client(String path) {
        return (DefaultRestClient) DefaultRestClient.newClient(RuntimeEnvironment.getApplication(), "http://api.vendor.example")
                .request(path).param("a", 1).param("b", "x y");
    }

    private static HttpUriRequest build(DefaultRestClient client, HttpExecutor.HttpMethod method) {
        return new HttpExecutor().buildRequest(client.spec, method, client.getHeaders(), new RequestBodyProvider());
    }

    @Before
    public void device() {
        // Sets the secure Android id before each test; the token header checked below carries an
        // androidId field.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
    }

    @Test
    public void clientSendsItsHeaders() {
        DefaultRestClient client = client("/x");
        MultiValueMapInterface headers = client.getHeaders();
        assertEquals(Arrays.asList("application/x-www-form-urlencoded"), headers.get("Content-Type"));
        assertEquals(Arrays.asList("text/json"), headers.get("Accept"));
        assertEquals(Arrays.asList("gzip"), headers.get("Accept-Encoding"));
        assertEquals(Arrays.asList("3.3.3"), headers.get("X-SDK-VER"));
        // The token header is Base64 of JSON text; only the presence of the two id keys is
        // checked, not their values.
        String token = new String(Base64.decode((String) headers.getFirst("token"), Base64.DEFAULT));
        assertTrue(token, token.contains("\"deviceId\":"));
        assertTrue(token, token.contains("\"androidId\":"));
        client.addCookie(new BasicClientCookie("sid", "abc"));
        // The cookie appears in the headers object read before addCookie, so that object reflects
        // later changes.
        assertEquals(Arrays.asList("sid=abc"), headers.get("Cookie"));
        // The built request has as many headers as the client's map has names, the cookie
        // included.
        assertEquals(headers.size(), build(client, HttpExecutor.HttpMethod.GET).getAllHeaders().length);
    }

    @Test
    public void getCarriesParamsInTheQueryAndPostInAFormBody() throws Exception {
        // For GET the params are URL-encoded into the query, with the space as +. A path without a
        // leading slash gets one, and a query already in the path comes first, followed by the
        // params.
        assertEquals("http://api.vendor.example/x?a=1&b=x+y", build(client("/x"), HttpExecutor.HttpMethod.GET).getURI().toString());
        assertEquals("http://api.vendor.example/ping?app=sdk&a=1&b=x+y",
                build(client("ping?app=sdk"), HttpExecutor.HttpMethod.GET).getURI().toString());
        HttpUriRequest post = build(client("ping?app=sdk"), HttpExecutor.HttpMethod.POST);
        // For POST the path's own query stays in the URL, and the params go only into the form
        // body.
        assertEquals("http://api.vendor.example/ping?app=sdk", post.getURI().toString());
        assertEquals("a=1&b=x+y", EntityUtils.toString(((HttpEntityEnclosingRequestBase) post).getEntity()));
    }

    @Test
    public void gzipJsonAnswerIsUnzippedAndParsed() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("{\"code\":100000,\"data\":{\"fbId\":\"f\"}}".getBytes("UTF-8"));
        gzip.close();
        ByteArrayEntity entity = new ByteArrayEntity(zipped.toByteArray());
        entity.setContentEncoding("gzip");
        JsonResponse json = (JsonResponse) new JsonResponseParser().parse(entity);
        assertEquals(100000, json.getInt("code"));
        assertEquals("f", json.getJsonObject("data").getString("fbId"));
    }

    @Test
    public void shortOrBrokenBodyGivesNoJsonButKeepsTheBody() throws Exception {
        // keepBody is static on RestClient and makes the parser keep the raw text that getBody
        // returns.
        RestClient.keepBody = true;
        // Neither an empty JSON object nor an HTML page yields a JsonResponse, yet both bodies are
        // kept exactly as read.
        for (String body : new String[] { "{}", "<html>oops</html>" }) {
            JsonResponseParser parser = new JsonResponseParser();
            HttpEntity entity = new StringEntity(body);
            assertNull(parser.parse(entity));
            assertEquals(body, parser.getBody());
        }
    }

    @Test
    public void unreachableHostGivesAnErrorAndNoData() {
        ApiResponse response = DefaultRestClient.newClient(RuntimeEnvironment.getApplication(), "http://nohost.invalid")
                .request("/x").execute();
        assertNull(response.getJson());
        // The connection failure gives no JSON and the message error -200, with no exception
        // reaching the caller.
        assertEquals("error -200", response.getMessage());
    }
}
