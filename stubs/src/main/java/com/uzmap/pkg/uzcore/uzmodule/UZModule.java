/*
 * Stand-in for the host engine's module base class: the engine creates a module with the web view
 * whose page calls it, and calls its jsmethod_NAME(UZModuleContext) for the page's NAME(params, callback).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    protected Activity mContext;
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        mContext = webView.getContext();
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    public String getFeatureValue(String feature, String key) {
        return webView.getFeatureValue(feature, key);
    }
}
