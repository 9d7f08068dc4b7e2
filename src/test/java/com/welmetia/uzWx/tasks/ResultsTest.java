/*
 * Plain JUnit tests, without Robolectric, of how the two result classes parse a raw API reply into
 * a local return code.
 */
package com.welmetia.uzWx.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResultsTest {
    private static AccessTokenResult token(String reply) {
        AccessTokenResult result = new AccessTokenResult();
        result.parseFrom(reply);
        return result;
    }

    private static GetUserInfoResult userInfo(String reply) {
        GetUserInfoResult result = new GetUserInfoResult();
        result.parseFrom(reply);
        return result;
    }

    @Test
    public void accessTokenResultIsOkOnlyWithAccessToken() {
        // Both an empty reply and a non-JSON reply give ERR_JSON.
        assertEquals(AccessTokenResult.LocalRetCode.ERR_JSON, token("").getLocalRetCode());
        assertEquals(AccessTokenResult.LocalRetCode.ERR_JSON, token("<html>").getLocalRetCode());
        // A reply carrying errcode also counts as ERR_JSON, while getErrCode still holds the
        // server's code.
        AccessTokenResult error = token("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
        assertEquals(AccessTokenResult.LocalRetCode.ERR_JSON, error.getLocalRetCode());
        assertEquals(40029, error.getErrCode());
        // access_token alone is enough for ERR_OK; a missing refresh token or openid comes back
        // null.
        AccessTokenResult partial = token("{\"access_token\":\"a\",\"expires_in\":7200}");
        assertEquals(AccessTokenResult.LocalRetCode.ERR_OK, partial.getLocalRetCode());
        assertNull(partial.getRefreshToken());
        assertNull(partial.getOpenId());
    }

    @Test
    public void userInfoResultIsOkOnlyWithEveryFieldButUnionid() {
        // A null reply, as Util returns on failure, is ERR_JSON too.
        assertEquals(GetUserInfoResult.LocalRetCode.ERR_JSON, userInfo(null).getLocalRetCode());
        GetUserInfoResult error = userInfo("{\"openid\":\"o\",\"errcode\":42001,\"errmsg\":\"expired\"}");
        assertEquals(GetUserInfoResult.LocalRetCode.ERR_JSON, error.getLocalRetCode());
        assertEquals(42001, error.getErrCode());
        // Every field except sex is present, unionid included, and parsing still fails, so sex is
        // required while unionid is not.
        GetUserInfoResult noSex = userInfo("{\"unionid\":\"u\",\"openid\":\"o\",\"nickname\":\"n\",\"province\":\"p\","
                + "\"city\":\"c\",\"country\":\"CN\",\"headimgurl\":\"\",\"privilege\":[]}");
        assertEquals(GetUserInfoResult.LocalRetCode.ERR_JSON, noSex.getLocalRetCode());
    }
}
