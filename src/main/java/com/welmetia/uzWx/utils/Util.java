package com.welmetia.uzWx.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helper of the sign-in tasks.
 */
public class Util {
    private static final String API_HOST = "https://api.weixin.qq.com";

    /**
     * GETs the url and returns the body, or null when the request fails. The system property
     * wx.api, when set (e.g. http://127.0.0.1:8600), takes the place of the API host.
     */
    public static byte[] httpGet(String url) {
        String api = System.getProperty("wx.api");
        // Only URLs on API_HOST move: API_HOST + "/sns/userinfo?x" becomes wx.api +
        // "/sns/userinfo?x"; any other URL is left as it is.
        if (api != null && url.startsWith(API_HOST)) {
            url = api + url.substring(API_HOST.length());
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 s; the read timeout bounds each read, not the whole body.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // An unreachable host throws IOException here and ends in the catch; a non-200 reply
            // gives the same null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, the early null return included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
