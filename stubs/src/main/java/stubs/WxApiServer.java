/*
 * Stand-in for WeChat's sign-in API server, on 127.0.0.1: it answers the three calls that the uzWx
 * tasks make, from the request and the tokens it issued, for one user whose profile is plain
 * defaults or given at the start. Run: WxApiServer PORT APPID SECRET [PROFILE_JSON]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WxApiServer {
    private interface Answer {
        JSONObject answer(Map<String, String> query) throws JSONException;
    }

    private final HttpServer server;
    private final String appId;
    private final String secret;
    private final String openId = newToken();
    private final JSONObject profile = new JSONObject();
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Set<String> accessTokens = new HashSet<>();

    /**
     * Port 0 takes a free one; profile may be null, or hold fields that replace the defaults. The
     * default user has no unionid, as for an app not bound to an open platform account.
     */
    public WxApiServer(int port, String appId, String secret, JSONObject profile) throws IOException, JSONException {
        this.appId = appId;
        this.secret = secret;
        this.profile.put("nickname", "WeChat user").put("sex", 1).put("province", "Guangdong")
                .put("city", "Shenzhen").put("country", "CN").put("headimgurl", "")
                .put("privilege", new JSONArray());
        if (profile != null) {
            for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                this.profile.put(key, profile.get(key));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/sns/oauth2/access_token", this::accessToken);
        handle("/sns/oauth2/refresh_token", this::refreshToken);
        handle("/sns/userinfo", this::userInfo);
    }

    /** Starts serving and returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * grant_type is not checked here, although the real endpoint requires it.
     */
    private synchronized JSONObject accessToken(Map<String, String> query) throws JSONException {
        if (!appId.equals(query.get("appid"))) {
            return error(40013, "invalid appid");
        }
        if (!secret.equals(query.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        String code = query.get("code");
        if (code == null || code.isEmpty() || !usedCodes.add(code)) {
            return error(40029, "invalid code");
        }
        String refreshToken = newToken();
        refreshTokens.add(refreshToken);
        return issue(refreshToken);
    }

    /**
     * Only the refresh token is checked; the appid and grant_type that the real endpoint takes are
     * ignored.
     */
    private synchronized JSONObject refreshToken(Map<String, String> query) throws JSONException {
        String refreshToken = query.get("refresh_token");
        if (!refreshTokens.contains(refreshToken)) {
            return error(40030, "invalid refresh_token");
        }
        return issue(refreshToken);
    }

    private JSONObject issue(String refreshToken) throws JSONException {
        String accessToken = newToken();
        // Access tokens here never expire, even though expires_in says 7200 seconds; only an
        // unknown token gets the 42001 reply.
        accessTokens.add(accessToken);
        return new JSONObject().put("access_token", accessToken).put("expires_in", 7200)
                .put("refresh_token", refreshToken).put("openid", openId).put("scope", "snsapi_userinfo");
    }

    private synchronized JSONObject userInfo(Map<String, String> query) throws JSONException {
        if (!accessTokens.contains(query.get("access_token"))) {
            return error(42001, "access_token expired");
        }
        if (!openId.equals(query.get("openid"))) {
            return error(40003, "invalid openid");
        }
        return new JSONObject(profile.toString()).put("openid", openId);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void handle(String path, Answer answer) {
        server.createContext(path, exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            try {
                reply(exchange, answer.answer(query));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        WxApiServer server = new WxApiServer(Integer.parseInt(args[0]), args[1], args[2],
                args.length > 3 ? new JSONObject(args[3]) : null);
        System.out.println("WeChat API stand-in on http://127.0.0.1:" + server.start());
    }
}
