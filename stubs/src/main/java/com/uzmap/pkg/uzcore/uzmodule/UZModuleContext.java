/*
 * Stand-in for the host engine's call context: the JSON params of one page call, and the way back
 * to the page's callback.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {
    /** The page's callback(ret, err). */
    public interface Callback {
        void onResult(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject params;
    private final UZWebView webView;
    private final Callback callback;

    public UZModuleContext(JSONObject params, UZWebView webView, Callback callback) {
        this.params = params;
        this.webView = webView;
        this.callback = callback;
    }

    /** "" when the key is absent. */
    public String optString(String key) {
        return params.optString(key);
    }

    public String optString(String key, String fallback) {
        return params.optString(key, fallback);
    }

    public Context getContext() {
        return webView.getContext();
    }

    /** Hands ret and err to the page's callback; delete says the callback is not called again. */
    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.onResult(ret, err, delete);
    }
}
