/*
 * Parses the JSON reply of a token request into fields plus a LocalRetCode. parseFrom is the
 * single entry point. A reply with access_token fills the token fields and sets ERR_OK. Any other
 * JSON object keeps only errcode and sets ERR_JSON, and empty or unparsable text also gives
 * ERR_JSON.
 */
package com.welmetia.uzWx.tasks;

import org.json.JSONObject;

public class AccessTokenResult {
	/**
	 * Stays ERR_OTHER until parseFrom or setLocalRetCode runs.
	 */
	private LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
	// 接口调用凭证
	private String accessToken;
	// access_token接口调用凭证超时时间，单位（秒）
	private int expiresIn;
	// 错误码
	private int errcode;
	// 用户刷新access_token
	private String refreshToken;
	// 用户唯一标识
	private String openId;

	public void parseFrom(String jsonStr) {
		if (jsonStr != null && jsonStr.length() > 0) {
			parseJson(jsonStr);
		} else {
			localRetCode = LocalRetCode.ERR_JSON;
		}
	}

	private void parseJson(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			// The key's presence alone decides success; an errcode in the same reply is ignored.
			if (json.has("access_token")) {
				initSuccessParams(json);
			} else {
				initFailParams(json);
			}
		} catch (Exception e) {
			localRetCode = LocalRetCode.ERR_JSON;
		}
	}

	private void initSuccessParams(JSONObject json) {
		initAccessToken(json);
		initExpiresIn(json);
		initRefreshToken(json);
		initOpenId(json);
		setLocalRetCode(LocalRetCode.ERR_OK);
	}

	private void initFailParams(JSONObject json) {
		// optInt yields 0 when errcode is missing, so callers cannot tell a missing code from code
		// 0.
		errcode = json.optInt("errcode");
		localRetCode = LocalRetCode.ERR_JSON;
	}

	private void initAccessToken(JSONObject json) {
		accessToken = json.optString("access_token");
	}

	private void initExpiresIn(JSONObject json) {
		expiresIn = json.optInt("expires_in");
	}

	private void initRefreshToken(JSONObject json) {
		// Absent keys leave the field null rather than empty.
		if (json.has("refresh_token")) {
			refreshToken = json.optString("refresh_token");
		}
	}

	private void initOpenId(JSONObject json) {
		if (json.has("openid")) {
			openId = json.optString("openid");
		}
	}

	public LocalRetCode getLocalRetCode() {
		return localRetCode;
	}

	public void setLocalRetCode(LocalRetCode localRetCode) {
		this.localRetCode = localRetCode;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public int getErrCode() {
		return errcode;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getOpenId() {
		return openId;
	}

	public enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}
}
