/*
 * Runs one token request off the UI thread and reports its result to the module context. A caller
 * sets inputs with one of the initParams overloads, then executes the task. doInBackground builds
 * the code-exchange or refresh URL, fetches it and parses it into an AccessTokenResult, and
 * onPostExecute turns that into a callback. Failures of the HTTP fetch, of the JSON parse, or an
 * errcode in the reply all end in failCallBack with a mapped code.
 */
package com.welmetia.uzWx.tasks;

import android.os.AsyncTask;

import com.welmetia.uzWx.utils.Util;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenTask extends
		AsyncTask<Void, Void, AccessTokenResult> {
	private static final String GET_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	private static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";

	private UZModuleContext mModuleContext;
	private String mAppId;
	private String mSecret;
	private String mCode;
	private String mRefreshToken;
	private AccessTokenType mAccessTokenType;

	public enum AccessTokenType {
		GET_TOKEN, REFRESH_TOKEN
	}

	/**
	 * Inputs for GET_TOKEN; the refresh token is not set here.
	 */
	public void initParams(UZModuleContext moduleContext,
			AccessTokenType accessTokenType, String appId, String secret,
			String code) {
		mModuleContext = moduleContext;
		mAccessTokenType = accessTokenType;
		mAppId = appId;
		mSecret = secret;
		mCode = code;
	}

	/**
	 * Inputs for a refresh; secret and code are not set, so this form goes with REFRESH_TOKEN,
	 * since doInBackground builds the refresh URL for any type other than GET_TOKEN.
	 */
	public void initParams(UZModuleContext moduleContext,
			AccessTokenType accessTokenType, String appId, String refreshToken) {
		mModuleContext = moduleContext;
		mAccessTokenType = accessTokenType;
		mAppId = appId;
		mRefreshToken = refreshToken;
	}

	@Override
	protected AccessTokenResult doInBackground(Void... params) {
		AccessTokenResult result = new AccessTokenResult();
		String url = null;
		if(mAccessTokenType == AccessTokenType.GET_TOKEN){
			url = String.format(GET_TOKEN_URL, mAppId, mSecret, mCode);
		}else{
			url = String.format(REFRESH_TOKEN_URL, mAppId, mRefreshToken);
		}
		byte[] buf = Util.httpGet(url);
		if (buf == null || buf.length == 0) {
			result.setLocalRetCode(AccessTokenResult.LocalRetCode.ERR_HTTP);
			return result;
		}
		// Decodes with the platform default charset.
		String content = new String(buf);
		result.parseFrom(content);
		return result;
	}

	@Override
	protected void onPostExecute(AccessTokenResult result) {

		if (result.getLocalRetCode() == AccessTokenResult.LocalRetCode.ERR_OK) {
			this.successCallBack(result);
		} else {
			// After an HTTP or parse failure errcode is still 0, which parseErrCode maps to -1.
			int errcode = result.getErrCode();
			System.out.println("getTokenErrcode:" + errcode);
			this.failCallBack(this.parseErrCode(errcode));
		}
		super.onPostExecute(result);
	}

	private void successCallBack(AccessTokenResult result) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		String accessToken = result.getAccessToken();
		String refreshToken = result.getRefreshToken();
		int expires = result.getExpiresIn();
		String openId = result.getOpenId();
		try {
			ret.put("accessToken", accessToken);
			ret.put("dynamicToken", refreshToken);
			ret.put("openId", openId);
			ret.put("expires", expires);
			ret.put("status", true);
			err.put("code", 0);
			// Success is also delivered through error(), with err.code 0 and ret.status true; the
			// refresh token is exposed as dynamicToken.
			mModuleContext.error(ret, err, false);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private void failCallBack(int errCode) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("code", errCode);
			mModuleContext.error(ret, err, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将错误码转换为定义中的错误码
	 * 
	 * @param errcode
	 * @return -1:未知错误1:appId错误2:secret错误3:code错误4:refreshToken错误
	 */
	private int parseErrCode(int errcode) {
		// Example: 40029 falls into the third group and returns 3; any value not listed, including
		// 0, returns -1.
		int err = -1;
		switch (errcode) {
		case -1:
		case 40013:
			err = 1;
			break;
		case 40125:
		case 41003:
			err = 2;
			break;
		case 40029:
		case 40030:
		case 41008:
		case 42003:
			err = 3;
			break;
		case 42002:
			err = 4;
			break;
		default:
			err = -1;
			break;
		}
		return err;
	}
}
