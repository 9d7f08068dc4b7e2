/*
 * Reads WeChat-related parameters from a module call's arguments and turns the string options
 * scene and type into integer codes. Each getter reads one named key from the UZModuleContext,
 * some with a default. apiKey and apiSecret fall back to the module's "wx" feature values when the
 * argument is empty. getBitmap loads and decodes an image from a path. Callers share one lazily
 * created instance, which holds no other state.
 */
package com.welmetia.uzWx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;

public class JsParamsUtil {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static JsParamsUtil instance;

    /**
     * These are the codes returned by shareType; shareType never produces SHARE_MINI_PROGRAM or
     * LAUNCHMINI_MINI_PROGRAM.
     */
    public final static int SHARE_TEXT = 0;
    public final static int SHARE_IMAGE = 1;
    public final static int SHARE_MUSIC = 2;
    public final static int SHARE_VIDEO = 3;
    public final static int SHARE_WEB_PAGE = 4;
    public final static int SHARE_MINI_PROGRAM = 5;
    public final static int LAUNCHMINI_MINI_PROGRAM = 6;


    public static JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    public String apiKey(UZModuleContext moduleContext, UZModule module) {
        String apiKey = moduleContext.optString("apiKey");
        // An explicit argument wins; an empty or missing one falls back to the feature value.
        if (TextUtils.isEmpty(apiKey)){
            apiKey = module.getFeatureValue("wx", "apiKey");
        }
        return apiKey;
    }

    public String apiSecret(UZModuleContext moduleContext, UZModule module) {
        String apiSecret = moduleContext.optString("apiSecret");
        if (TextUtils.isEmpty(apiSecret)){
            apiSecret = module.getFeatureValue("wx", "apiSecret");
        }
        return apiSecret;
    }

    public String code(UZModuleContext moduleContext) {
        return moduleContext.optString("code");
    }

    public String accessToken(UZModuleContext moduleContext) {
        return moduleContext.optString("accessToken");
    }

    public String refreshToken(UZModuleContext moduleContext) {
        // The refresh token is read from the "dynamicToken" key, not from "refreshToken".
        return moduleContext.optString("dynamicToken");
    }

    public String openId(UZModuleContext moduleContext) {
        return moduleContext.optString("openId");
    }

    public String lang(UZModuleContext moduleContext) {
        return moduleContext.optString("lang", "zh_CN");
    }

    public int scene(UZModuleContext moduleContext) {
        // A missing scene defaults to "timeline", and any unrecognised string also maps to 1, so
        // only "favorite" (2) and "session" (0) change the result. Matching is case-sensitive, so
        // "Session" gives 1.
        final String str = moduleContext.optString("scene", "timeline");
        if (str.equals("favorite")) {
            return 2; // 收藏
        } else if (str.equals("session")) {
            return 0; // 会话
        } else {
            return 1; // 朋友圈
        }
    }

    public int shareType(UZModuleContext moduleContext) {
        // A missing or unknown type, including a misspelling such as "webpage", yields SHARE_TEXT;
        // SHARE_WEB_PAGE needs exactly "web_page" with the underscore.
        final String str = moduleContext.optString("type", "text");
        if (str.equals("image")) {
            return SHARE_IMAGE;
        } else if (str.equals("music")) {
            return SHARE_MUSIC;
        } else if (str.equals("video")) {
            return SHARE_VIDEO;
        } else if (str.equals("web_page")) {
            return SHARE_WEB_PAGE;
        } else {
            return SHARE_TEXT;
        }
    }

    public String shareTitle(UZModuleContext moduleContext) {
        return moduleContext.optString("title");
    }

    public String shareText(UZModuleContext moduleContext) {
        return moduleContext.optString("text");
    }

    public String shareDescription(UZModuleContext moduleContext) {
        return moduleContext.optString("description");
    }

    public String shareThumb(UZModuleContext moduleContext) {
        return moduleContext.optString("thumb");
    }

    public String shareContentUrl(UZModuleContext moduleContext) {
        return moduleContext.optString("contentUrl");
    }

    public String musicDataUrl(UZModuleContext moduleContext) {
        return moduleContext.optString("musicDataUrl");
    }

    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        InputStream input = null;

        try {
            // guessInputStream resolves the path to a stream. The method returns null on an
            // IOException, and also when decodeStream finds no image, so callers must check for
            // null.
            input = UZUtility.guessInputStream(path);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    // The stream is closed whether or not decoding succeeded, and a failure to
                    // close is only printed.
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
