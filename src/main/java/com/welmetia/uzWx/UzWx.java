/*
 * Exposes three page calls: getToken, refreshToken and getUserInfo. Each call reads its arguments
 * through the shared JsParamsUtil instance, passes them to a new task and starts it. The page's
 * callback is answered later by that task, not by these methods.
 */
package com.welmetia.uzWx;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.welmetia.uzWx.tasks.AccessTokenTask;
import com.welmetia.uzWx.tasks.GetUserInfoTask;
import com.welmetia.uzWx.utils.JsParamsUtil;

/**
 * 微信登录: 获取、刷新 access token, 获取用户信息
 */
public class UzWx extends UZModule {

	public UzWx(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_getToken(UZModuleContext moduleContext) {
		JsParamsUtil params = JsParamsUtil.getInstance();
		AccessTokenTask task = new AccessTokenTask();
		// apiKey and apiSecret are also given the module, because a key passed in the call wins
		// and the app's wx feature config is the fallback. The tests check both cases.
		task.initParams(moduleContext, AccessTokenTask.AccessTokenType.GET_TOKEN,
				params.apiKey(moduleContext, this),
				params.apiSecret(moduleContext, this),
				params.code(moduleContext));
		task.execute();
	}

	public void jsmethod_refreshToken(UZModuleContext moduleContext) {
		JsParamsUtil params = JsParamsUtil.getInstance();
		AccessTokenTask task = new AccessTokenTask();
		// Refreshing needs only the key and the refresh token, not the secret.
		task.initParams(moduleContext, AccessTokenTask.AccessTokenType.REFRESH_TOKEN,
				params.apiKey(moduleContext, this),
				params.refreshToken(moduleContext));
		task.execute();
	}

	public void jsmethod_getUserInfo(UZModuleContext moduleContext) {
		JsParamsUtil params = JsParamsUtil.getInstance();
		GetUserInfoTask task = new GetUserInfoTask();
		task.initParams(moduleContext, params.accessToken(moduleContext),
				params.openId(moduleContext), params.lang(moduleContext));
		task.execute();
	}
}
