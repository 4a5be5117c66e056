/*
 * Exercises the CIAM login endpoints through MockMvc against the real database, Redis and
 * SmsPlatform, checking issued tokens, created or refused users and the codes returned for bad
 * input. Every test gets its own application row and tenant. Users come from the create-user
 * endpoint, codes are obtained by really sending a text and reading it back, and Redis keys are
 * read or deleted directly to check token storage and to skip the resend interval.
 */
package com.zenvitra.nirvana.user.auth.identification.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.cache.CacheFactory;
import com.zenvitra.nirvana.user.ServiceTestBase;
import com.zenvitra.nirvana.user.auth.common.dto.UserTokenListDTO;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CiamLoginControllerTest extends ServiceTestBase {

    /**
     * Used to read the per-user token list as UserTokenListDTO entries.
     */
    @Autowired
    private CacheFactory cacheFactory;

    private String app;

    private String tenant;

    /**
     * A fresh application and tenant per test keep SMS limits, cached codes and users from leaking
     * between tests.
     */
    @BeforeEach
    void setUp() {
        app = newApp();
        tenant = uid();
    }

    /**
     * A mutable map, so a test can blank out single fields such as tenantNo.
     */
    private Map<String, Object> req(String phone, String captcha) {
        Map<String, Object> req = new HashMap<>();
        req.put("phone", phone);
        req.put("captcha", captcha);
        req.put("tenantNo", tenant);
        req.put("applicationId", app);
        return req;
    }

    /**
     * Sends a new code first, so a second call for the same phone inside the 60-second interval
     * would be refused; tests delete the interval key between such calls.
     */
    private JSONObject login(String path, String phone) throws Exception {
        return postJson("/ciam/login/" + path, req(phone, sendCiamCode(app, tenant, phone)));
    }

    /**
     * Returns the uuid that the create-user endpoint assigns to the new CIAM user.
     */
    private String createUser(String phone) throws Exception {
        return postJson("/user/ciam/createUser", Map.of("tenantNo", tenant, "phoneNum", phone))
                .getJSONObject("data").getString("uuid");
    }

    private boolean tokenKept(String accessToken) {
        // hasKey may return null; comparing with Boolean.TRUE turns that into false.
        return Boolean.TRUE.equals(redis.hasKey("CT:USER:AUTH:TOKEN:ACCESS_TOKEN:" + accessToken));
    }

    @Test
    void mobileLoginGivesTokenKeptInRedisAndCodeWorksOnce() throws Exception {
        // Keeps the eight random digits from phone() but starts with 138.
        String phone = "138" + phone().substring(3);
        String uuid = createUser(phone);
        String code = sendCiamCode(app, tenant, phone);
        JSONObject token = postJson("/ciam/login/mobile", req(phone, code)).getJSONObject("data");

        assertEquals("bearer", token.getString("token_type"));
        // 7200 is the access_token_term of the row made by newApp.
        assertEquals(7200, token.getIntValue("expires_in"));
        assertEquals(uuid, token.getJSONObject("info").getString("userId"));
        // Expects the middle four digits masked, so 13800001111 becomes 138****1111.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), token.getJSONObject("info").getString("loginName"));
        String access = token.getString("access_token");
        assertTrue(tokenKept(access));
        assertTrue(redis.hasKey("CT:USER:AUTH:TOKEN:REFRESH_TOKEN:" + token.getString("refresh_token")));
        // After a single login the user's token list starts with this access token.
        assertEquals(access, cacheFactory.getExpireListService()
                .getList("CT:USER:AUTH:TOKEN:USER:" + tenant + ":" + uuid, UserTokenListDTO.class).get(0).getAccess());

        // Reusing an accepted code gives 1114, the same answer as a wrong code, since the code is
        // spent.
        assertEquals(1114, postJson("/ciam/login/mobile", req(phone, code)).getIntValue("code"));
    }

    @Test
    void mobileLoginRefusesWrongCodeAndEmptyFieldsAndDropsTheCodeAfterFiveWrong() throws Exception {
        String phone = phone();
        createUser(phone);
        String code = sendCiamCode(app, tenant, phone);
        // Picks a six-digit value that is guaranteed to differ from the real code.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(1114, postJson("/ciam/login/mobile", req(phone, wrong)).getIntValue("code"));
        // An empty phone and an empty captcha each give 1010.
        assertEquals(1010, postJson("/ciam/login/mobile", req("", code)).getIntValue("code"));
        assertEquals(1010, postJson("/ciam/login/mobile", req(phone, "")).getIntValue("code"));

        Map<String, Object> noTenant = req(phone, code);
        noTenant.put("tenantNo", "");
        JSONObject resp = postJson("/ciam/login/mobile", noTenant);
        // An empty tenantNo is refused with 1215 and success false.
        assertFalse(resp.getBooleanValue("success"));
        assertEquals(1215, resp.getIntValue("code"));
        // Four more wrong attempts make five with the one above; afterwards even the real code
        // gives 1114.
        for (int i = 0; i < 4; i++) {
            postJson("/ciam/login/mobile", req(phone, wrong));
        }
        assertEquals(1114, postJson("/ciam/login/mobile", req(phone, code)).getIntValue("code"));
    }

    @Test
    void mobileLoginAnswersErrorForUnknownOrStoppedUser() throws Exception {
        // A phone with no user in the tenant gives 1217.
        assertEquals(1217, login("mobile", phone()).getIntValue("code"));

        String stopped = phone();
        createUser(stopped);
        // Sets status 2 directly in ciam_user; a login then gives 1204.
        jdbcTemplate.update("update ciam_user set status = 2 where phone_num = ? and tenant_no = ?", stopped, tenant);
        assertEquals(1204, login("mobile", stopped).getIntValue("code"));
    }

    @Test
    void mobileXPAddsUnknownPhoneKeepsKnownUuidAndStopsStoppedUser() throws Exception {
        String unknown = phone();
        // mobileXP creates a user for an unknown phone, and that user's uuid is the one in the
        // token.
        String newId = login("mobileXP", unknown).getJSONObject("data").getJSONObject("info").getString("userId");
        assertEquals(newId, jdbcTemplate.queryForObject("select uuid from ciam_user where phone_num = ? and tenant_no = ?",
                String.class, unknown, tenant));

        String known = phone();
        String uuid = createUser(known);
        // For an existing user the token carries the uuid returned by createUser.
        assertEquals(uuid, login("mobileXP", known).getJSONObject("data").getJSONObject("info").getString("userId"));
        jdbcTemplate.update("update ciam_user set status = 2 where uuid = ?", uuid);
        // Deleting the interval key lets the next login send a code for the same phone straight
        // away.
        redis.delete("CT:USER:AUTH:SMS:INTERVAL:CAPTCHA:" + known + "_" + tenant + "_" + app);
        assertEquals(1204, login("mobileXP", known).getIntValue("code"));
    }

    @Test
    void userLoginAddRegistersUnknownAndRefusesStopped() throws Exception {
        String unknown = phone();
        String newId = login("userLoginAdd", unknown).getJSONObject("data").getJSONObject("info").getString("userId");
        assertEquals(newId, jdbcTemplate.queryForObject("select uuid from ciam_user where phone_num = ? and tenant_no = ?",
                String.class, unknown, tenant));

        String stopped = phone();
        createUser(stopped);
        jdbcTemplate.update("update ciam_user set status = 2 where phone_num = ? and tenant_no = ?", stopped, tenant);
        assertEquals(1204, login("userLoginAdd", stopped).getIntValue("code"));
        // The refused call must not add a second row for the phone.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from ciam_user where phone_num = ? and tenant_no = ?",
                Integer.class, stopped, tenant));
    }

    @Test
    void deviceLoginRemovesTheEarlierTokens() throws Exception {
        String phone = phone();
        createUser(phone);
        String first = login("mobile", phone).getJSONObject("data").getString("access_token");
        redis.delete("CT:USER:AUTH:SMS:INTERVAL:CAPTCHA:" + phone + "_" + tenant + "_" + app);
        String second = login("mobile", phone).getJSONObject("data").getString("access_token");
        // With is_device_login 0, the second login leaves the first token in Redis.
        assertTrue(tokenKept(first));

        // Once the flag on the application row is 1, the next login removes all earlier tokens of
        // the user.
        jdbcTemplate.update("update eiam_application set is_device_login = 1 where application_code = ?", app);
        redis.delete("CT:USER:AUTH:SMS:INTERVAL:CAPTCHA:" + phone + "_" + tenant + "_" + app);
        String third = login("mobile", phone).getJSONObject("data").getString("access_token");
        assertNotEquals(second, third);
        assertFalse(tokenKept(first));
        assertFalse(tokenKept(second));
        assertTrue(tokenKept(third));
    }
}
