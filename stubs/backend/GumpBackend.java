// Stand-in for the SDK's backend (its API, ad, push and stats hosts): a JDK http server on
// 127.0.0.1:80, and https on 127.0.0.1:443 with the test certificate backend.p12, that keeps
// everything in memory. Tests map the hosts that the SDK names to 127.0.0.1. Answers are JSON
// {"code":..,"msg":..,"data":{..}}, gzipped when the client accepts it;
// the push fetch answers a JSON array of messages.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GumpBackend {
    public static final int OK = 100000;
    public static final int ERR_REFUSED = 100001;
    public static final int ERR_WRONG_PASSWORD = 100010;
    public static final int ERR_USER_EXISTS = 100011;
    public static final int ERR_NO_USER = 100012;

    private static GumpBackend instance;

    private final Map<String, String[]> apps = new HashMap<String, String[]>();
    private final Map<String, String> exchanges = new HashMap<String, String>();
    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> quickAccounts = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> tokenUsers = new HashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> pushQueues = new HashMap<String, List<JSONObject>>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
    private final List<Object[]> received = new ArrayList<Object[]>();
    private int nextId = 1;

    /**
     * Starts the server once and returns it with its state cleared.
     */
    public static synchronized GumpBackend start() throws IOException {
        if (instance == null) {
            instance = new GumpBackend();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", instance::handle);
            server.start();
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(testCertificate()));
            secure.createContext("/", instance::handle);
            secure.start();
        }
        instance.reset();
        return instance;
    }

    private static SSLContext testCertificate() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(GumpBackend.class.getResourceAsStream("/backend.p12"), "backend".toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "backend".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public synchronized void reset() {
        apps.clear();
        exchanges.clear();
        accounts.clear();
        quickAccounts.clear();
        tokenUsers.clear();
        pushQueues.clear();
        orders.clear();
        received.clear();
        nextId = 1;
    }

    public synchronized void addApp(String appId, String appKey, String fbId, int vkId) {
        apps.put(appId, new String[] { appKey, fbId, String.valueOf(vkId) });
    }

    /**
     * Makes downloadUrl the app that the exchange window of appId offers.
     */
    public synchronized void setExchange(String appId, String downloadUrl) {
        exchanges.put(appId, downloadUrl);
    }

    public synchronized void queuePush(String appId, int id, String title, String content, long intervalMillis) {
        List<JSONObject> queue = pushQueues.computeIfAbsent(appId, k -> new ArrayList<JSONObject>());
        queue.add(json("id", id, "title", title, "content", content, "interval", intervalMillis));
    }

    /**
     * The params of each request received on path, oldest first; "header:name" keys hold the
     * request headers, by lower-case name.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Object[] request : received) {
            if (request[0].equals(path)) {
                list.add((Map<String, String>) request[1]);
            }
        }
        return list;
    }

    public synchronized Map<String, Map<String, String>> orders() {
        return new LinkedHashMap<String, Map<String, String>>(orders);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), params);
        byte[] answer;
        String type = "text/json";
        synchronized (this) {
            Map<String, String> recorded = new LinkedHashMap<String, String>(params);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                recorded.put("header:" + header.getKey().toLowerCase(), String.join(",", header.getValue()));
            }
            received.add(new Object[] { path, recorded });
            try {
                Object reply = answer(path, params);
                if (reply instanceof byte[]) {
                    answer = (byte[]) reply;
                    type = "image/png";
                } else {
                    answer = reply == null ? null : reply.toString().getBytes("UTF-8");
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(answer);
            gzip.close();
            answer = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private Object answer(String path, Map<String, String> p) throws JSONException, IOException {
        String[] app = apps.get(p.get("appId"));
        switch (path) {
            case "/ping":
            case "/v1/record_active.do":
            case "/v1/pay/gp.do":
                return reply(OK, "recorded", new JSONObject());
            case "/v1/facebookparam.do":
                if (app == null || !app[0].equals(p.get("appKey"))) {
                    return reply(ERR_REFUSED, "unknown app", null);
                }
                return reply(OK, "ok", json("fbId", app[1], "vkId", Integer.parseInt(app[2])));
            case "/v1/pay/appExchange.do":
                String downloadUrl = exchanges.get(p.get("appId"));
                if (downloadUrl == null) {
                    return reply(ERR_REFUSED, "no exchange app", null);
                }
                String picUrl = "https://ad.sdkhost.example/v1/pic.do?appId=" + p.get("appId");
                return reply(OK, "ok", json("app", json("downloadUrl", downloadUrl, "picUrl", picUrl)));
            case "/v1/pic.do":
                return exchanges.containsKey(p.get("appId")) ? picture() : null;
            case "/v1/push/fetch.do":
                List<JSONObject> queue = pushQueues.remove(p.get("appId"));
                return new JSONArray(queue == null ? new ArrayList<JSONObject>() : queue);
            case "/v1/order/generate.do":
                if (app == null) {
                    return reply(ERR_REFUSED, "unknown app", null);
                }
                String orderId = "O" + (nextId++);
                orders.put(orderId, p);
                return reply(OK, "ok", json("orderId", orderId));
        }
        if (app == null) {
            return path.endsWith(".do") ? reply(ERR_REFUSED, "unknown app", null) : null;
        }
        switch (path) {
            case "/gump/reg.do":
                if (accounts.containsKey(p.get("email"))) {
                    return reply(ERR_USER_EXISTS, "user exists", null);
                }
                JSONObject account = newUser(p.get("email"), p.get("passwd"));
                accounts.put(p.get("email"), account);
                return signIn(account, p.get("passwd"));
            case "/gump/login.do":
                JSONObject user = accounts.get(p.get("email"));
                if (user == null) {
                    return reply(ERR_NO_USER, "no such user", null);
                }
                return signIn(user, p.get("passwd"));
            case "/quick/reg.do":
                JSONObject quick = newUser("q" + nextId, UUID.randomUUID().toString().substring(0, 8));
                quickAccounts.put(p.get("deviceId"), quick);
                return reply(OK, "registered", quick);
            case "/quick/login.do":
                JSONObject quickUser = quickAccounts.get(p.get("deviceId"));
                if (quickUser == null) {
                    return reply(ERR_NO_USER, "no quick account for this device", null);
                }
                return signIn(quickUser, p.get("passwd"));
            case "/facebook/loginsdk.do":
            case "/v1/sdk/vk_login.do":
                String token = p.get("token");
                if (token == null || token.isEmpty()) {
                    return reply(ERR_REFUSED, "no token", null);
                }
                JSONObject tokenUser = tokenUsers.get(path + token);
                if (tokenUser == null) {
                    tokenUser = newUser(path.startsWith("/facebook") ? "fb" + nextId : "vk" + p.get("vkId"), null);
                    tokenUsers.put(path + token, tokenUser);
                }
                return signIn(tokenUser, null);
        }
        return null;
    }

    private JSONObject newUser(String nick, String passwd) throws JSONException {
        return json("userId", String.valueOf(nextId++), "nick", nick, "passwd", passwd);
    }

    private String signIn(JSONObject user, String passwd) throws JSONException {
        if (passwd != null && !passwd.equals(user.optString("passwd"))) {
            return reply(ERR_WRONG_PASSWORD, "wrong password", null);
        }
        return reply(OK, "signed in", json("userId", user.getString("userId"), "nick", user.getString("nick"),
                "sessionKey", UUID.randomUUID().toString()));
    }

    private static String reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject reply = json("code", code, "msg", msg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply.toString();
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
