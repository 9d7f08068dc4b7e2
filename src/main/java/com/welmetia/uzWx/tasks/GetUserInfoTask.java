/*
 * Fetches a user's profile for an access token and openid off the UI thread and reports it to the
 * module context. initParams must run before execute. doInBackground formats the request URL,
 * fetches it and parses the body into a GetUserInfoResult. onPostExecute then sends either the
 * profile fields or a mapped error code.
 */
package com.welmetia.uzWx.tasks;

import android.os.AsyncTask;

import com.welmetia.uzWx.utils.Util;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoTask extends
		AsyncTask<Void, Void, GetUserInfoResult> {

	private static final String URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=%s";
	private String mLang;
	private UZModuleContext mModuleContext;

	private String mAccessToken;
	private String mOpenId;

	public void initParams(UZModuleContext moduleContext, String accessToken,
			String openId, String lang) {
		mModuleContext = moduleContext;
		mAccessToken = accessToken;
		mOpenId = openId;
		mLang = lang;
	}

	@Override
	protected GetUserInfoResult doInBackground(Void... params) {
		GetUserInfoResult result = new GetUserInfoResult();
		String url = String.format(URL, mAccessToken, mOpenId, mLang);
		byte[] buf = Util.httpGet(url);
		// No body means no JSON to parse, so ERR_HTTP is set directly.
		if (buf == null || buf.length == 0) {
			result.setLocalRetCode(GetUserInfoResult.LocalRetCode.ERR_HTTP);
			return result;
		}
		String content = new String(buf);
		result.parseFrom(content);
		return result;
	}

	@Override
	protected void onPostExecute(GetUserInfoResult result) {
		// Any other code, including ERR_OTHER, goes to failCallBack.
		if (result.getLocalRetCode() == GetUserInfoResult.LocalRetCode.ERR_OK) {
			this.successCallBack(result);
		} else {
			this.failCallBack(result);
		}
		super.onPostExecute(result);
	}

	private void successCallBack(GetUserInfoResult result) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("openid", result.getOpenid());
			ret.put("nickname", result.getNickname());
			ret.put("sex", result.getSex());
			ret.put("province", result.getProvince());
			ret.put("city", result.getCity());
			ret.put("country", result.getCountry());
			ret.put("headimgurl", result.getHeadimgurl());
			ret.put("privilege", result.getPrivilege());
			// unionid may be null here, in which case put removes the key rather than storing it.
			ret.put("unionid", result.getUnionid());
			ret.put("status", true);
			// Unlike AccessTokenTask, code 0 goes into ret and err stays empty.
			ret.put("code", 0);
			mModuleContext.error(ret, err, false);
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	private void failCallBack(GetUserInfoResult result) {

		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		// errCode is 0 after an HTTP or parse failure, which maps to -1.
		int code = result.getErrCode();
		try {
			ret.put("status", false);
			err.put("code", this.parseErrCode(code));
			mModuleContext.error(ret, err, false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将错误码转换为定义中的错误码
	 * 
	 * @param errcode
	 * @return -1:未知错误1:access_token错误2:openid错误3:access token超时4:refresh
	 *         token错误5:lang语言类型错误
	 */
	private int parseErrCode(int errcode) {
		// Example: 41009 returns 3 and 42001 returns 1; 0 and any unlisted value return -1.
		int err = -1;
		switch (errcode) {
		case 42001:
			err = 1;
			break;
		case 40003:
			err = 2;
			break;
		case 41009:
			err = 3;
			break;
		case 41001:
			err = 4;
			break;
		case 40014:
			err = 5;
			break;
		default:
			err = -1;
			break;

		}
		return err;
	}
}
