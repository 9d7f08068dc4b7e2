/*
 * Stand-in for the host engine's web view: it holds the Activity that shows the page and the app's
 * feature config, e.g. {"wx":{"apiKey":"…","apiSecret":"…"}}.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

import org.json.JSONObject;

public class UZWebView {
    private final Activity activity;
    private final JSONObject features;

    public UZWebView(Activity activity, JSONObject features) {
        this.activity = activity;
        this.features = features;
    }

    public Activity getContext() {
        return activity;
    }

    /** The value of key in the feature's config; "" when either is absent. */
    public String getFeatureValue(String feature, String key) {
        JSONObject config = features.optJSONObject(feature);
        return config == null ? "" : config.optString(key);
    }
}
