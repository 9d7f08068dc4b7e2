/*
 * Tests the sign-in module's three calls against WxApiServer on the loopback address. The wx.api
 * system property redirects Util's requests to that server. Each call must answer its callback
 * exactly once. The server's error codes come back to the page as small local codes.
 */
package com.welmetia.uzWx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import stubs.WxApiServer;

@RunWith(RobolectricTestRunner.class)
public class UzWxTest {
    private WxApiServer server;
    private Host host;
    private UZModule module;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which start returns; the server's one user gets the nickname
        // Li Lei.
        server = new WxApiServer(0, "appid", "secret", new JSONObject("{nickname:'Li Lei'}"));
        // Util swaps the API host for this address while the property is set. tearDown clears it,
        // so later tests in the same JVM see no redirect.
        System.setProperty("wx.api", "http://127.0.0.1:" + server.start());
        // The config's keys match the server's, so calls that pass no keys of their own are
        // accepted.
        host = new Host("{wx:{apiKey:'appid', apiSecret:'secret'}}");
        module = host.module(UzWx.class.getName());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wx.api");
    }

    /** The call's one callback: ret and err. */
    private JSONObject[] call(String method, String params) throws Exception {
        // result[0] is ret and result[1] is err; the size check fails a call that answers twice or
        // not at all.
        int before = host.results.size();
        host.call(module, method, params);
        assertEquals(before + 1, host.results.size());
        return host.results.get(before);
    }

    private int errCode(String method, String params) throws Exception {
        JSONObject[] result = call(method, params);
        // Failures report status false in ret and put the code in err.
        assertFalse(result[0].getBoolean("status"));
        return result[1].getInt("code");
    }

    @Test
    public void getTokenGivesTokensOnceForACode() throws Exception {
        JSONObject[] result = call("getToken", "{code:'c1'}");
        assertTrue(result[0].getBoolean("status"));
        assertEquals(0, result[1].getInt("code"));
        assertEquals(7200, result[0].getInt("expires"));
        assertFalse(result[0].getString("accessToken").isEmpty());
        assertFalse(result[0].getString("dynamicToken").isEmpty());
        assertFalse(result[0].getString("openId").isEmpty());

        // Codes are single-use on the server (40029 on reuse), so exchanging c1 again yields 3.
        assertEquals(3, errCode("getToken", "{code:'c1'}"));
        // keys given in the call win over the config
        assertEquals(2, errCode("getToken", "{code:'c2', apiSecret:'wrong'}"));
        assertEquals(1, errCode("getToken", "{code:'c3', apiKey:'other'}"));
    }

    @Test
    public void refreshTokenGivesNewAccessToken() throws Exception {
        JSONObject token = call("getToken", "{code:'c1'}")[0];
        // The refresh token reaches the page as dynamicToken and goes back under the same name.
        JSONObject[] result = call("refreshToken", "{dynamicToken:'" + token.getString("dynamicToken") + "'}");
        assertTrue(result[0].getBoolean("status"));
        assertEquals(0, result[1].getInt("code"));
        // A refresh issues a new access token for the same user.
        assertNotEquals(token.getString("accessToken"), result[0].getString("accessToken"));
        assertEquals(token.getString("openId"), result[0].getString("openId"));

        // An unknown refresh token (40030 on the server) also yields 3.
        assertEquals(3, errCode("refreshToken", "{dynamicToken:'unknown'}"));
    }

    @Test
    public void getUserInfoGivesTheTokenOwnersProfile() throws Exception {
        JSONObject token = call("getToken", "{code:'c1'}")[0];
        String accessToken = token.getString("accessToken");
        String openId = token.getString("openId");
        JSONObject[] result = call("getUserInfo", "{accessToken:'" + accessToken + "', openId:'" + openId + "'}");
        assertTrue(result[0].getBoolean("status"));
        // For getUserInfo the success code sits in ret, not in err as for getToken.
        assertEquals(0, result[0].getInt("code"));
        assertEquals("Li Lei", result[0].getString("nickname"));
        assertEquals(openId, result[0].getString("openid"));
        assertEquals(0, result[0].getJSONArray("privilege").length());
        // the stand-in's user has no unionid, as for an app not bound to an open platform account
        assertFalse(result[0].has("unionid"));

        // An unknown token (42001) yields 1, and a wrong openId (40003) yields 2.
        assertEquals(1, errCode("getUserInfo", "{accessToken:'unknown', openId:'" + openId + "'}"));
        assertEquals(2, errCode("getUserInfo", "{accessToken:'" + accessToken + "', openId:'other'}"));
    }

    @Test
    public void unreachableApiIsAnUnknownError() throws Exception {
        // With the server stopped, the connection fails, Util returns null, and both tasks report
        // -1.
        server.stop();
        assertEquals(-1, errCode("getToken", "{code:'c1'}"));
        assertEquals(-1, errCode("getUserInfo", "{accessToken:'a', openId:'o'}"));
    }
}
