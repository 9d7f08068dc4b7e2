package com.welmetia.uzWx.tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed user info reply; localRetCode stays ERR_OTHER until parsing or setLocalRetCode
 * changes it.
 */
public class GetUserInfoResult {
	private LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
	// 以下是正确的返回数据
	// 普通用户的标识，对当前开发者帐号唯一
	private String openid;
	// 普通用户昵称
	private String nickname;
	// 普通用户性别，1为男性，2为女性
	private int sex;
	// 普通用户个人资料填写的省份
	private String province;
	// 普通用户个人资料填写的城市
	private String city;
	// 国家，如中国为CN
	private String country;
	// 用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空
	private String headimgurl;
	// 用户特权信息，json 数组，如微信沃卡用户为（chinaunicom）
	private JSONArray privilege;
	// 只有在用户将公众号绑定到微信开放平台帐号后，才会出现该字段。
	private String unionid;

	// 以下是错误的返回
	// 错误代码
	private int errCode;
	// 错误信息
	private String errMsg;

	/**
	 * A null or empty string is treated as ERR_JSON.
	 */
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
			// A reply without errcode is a success reply; unionid is only there for apps bound to an
			// open platform account.
			if (!json.has("errcode")) {
				initSuccessParams(json);
			} else {
				initFailParams(json);
			}
		} catch (Exception e) {
			localRetCode = LocalRetCode.ERR_JSON;
		}
	}

	/**
	 * Uses getXxx, so any missing field but unionid throws and the whole reply becomes ERR_JSON,
	 * possibly with some fields already filled.
	 */
	private void initSuccessParams(JSONObject json) throws JSONException {
		unionid = json.optString("unionid", null);
		openid = json.getString("openid");
		nickname = json.getString("nickname");
		sex = json.getInt("sex");
		province = json.getString("province");
		city = json.getString("city");
		country = json.getString("country");
		headimgurl = json.getString("headimgurl");
		privilege = json.getJSONArray("privilege");
		// Set only after every field was read, so ERR_OK means all fields but unionid are present.
		localRetCode = LocalRetCode.ERR_OK;
	}

	private void initFailParams(JSONObject json) throws JSONException {
		// Set first, so the result stays ERR_JSON even when errcode or errmsg is missing and
		// getInt or getString throws.
		localRetCode = LocalRetCode.ERR_JSON;
		errCode = json.getInt("errcode");
		errMsg = json.getString("errmsg");
	}

	public LocalRetCode getLocalRetCode() {
		return localRetCode;
	}

	public void setLocalRetCode(LocalRetCode retCode) {
		localRetCode = retCode;
	}

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public JSONArray getPrivilege() {
		return privilege;
	}

	public String getUnionid() {
		return unionid;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}
}
