/*
 * Exercises the CIAM user HTTP endpoints end to end. Each test sends form parameters through
 * perform or a JSON body through postJson. It then reads the success, code and data fields of the
 * JSON answer and checks the ciam_user table through jdbcTemplate. Rows with del2 set to 1 count
 * as deleted, and tests mark rows that way in SQL to check that query and get leave them out.
 * createUser seeds users for the other tests and is also tested itself, for answering an existing
 * user instead of adding a second row.
 */
package com.zenvitra.nirvana.user.ciam.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvitra.nirvana.user.ServiceTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CiamUserControllerTest extends ServiceTestBase {

    /**
     * Sends tenantNo and phoneNum as a JSON body, the shape that createUser, getByPhone and
     * getByPhoneTenantNo read; add, update, get and page take form parameters instead.
     */
    private JSONObject createUser(String tenant, String phone) throws Exception {
        return postJson("/user/ciam/createUser", Map.of("tenantNo", tenant, "phoneNum", phone));
    }

    /**
     * Counts only rows not marked deleted (del2 = 0) for one tenant and phone; used to prove that
     * a repeated createUser adds no row.
     */
    private Long countLive(String tenant, String phone) {
        return jdbcTemplate.queryForObject("select count(*) from ciam_user where tenant_no = ? and phone_num = ? and del2 = 0",
                Long.class, tenant, phone);
    }

    @Test
    void addSavesRowAndUpdateChangesGivenFields() throws Exception {
        String tenant = uid();
        String phone = phone();
        JSONObject add = perform(post("/user/ciam/add").param("phoneNum", phone).param("tenantNo", tenant).param("uuid", uid()));
        assertTrue(add.getBooleanValue("success"));
        // No status was sent with add, so the status of 1 read here is the value add stores by
        // itself.
        Map<String, Object> row = jdbcTemplate.queryForMap("select id, status from ciam_user where tenant_no = ?", tenant);
        assertEquals(1, ((Number) row.get("status")).intValue());

        // Only id and status are sent, so the phone_num check below proves that update leaves
        // fields it was not given unchanged.
        JSONObject update = perform(post("/user/ciam/update").param("id", row.get("id").toString()).param("status", "2"));
        assertTrue(update.getBooleanValue("success"));
        assertEquals(2, jdbcTemplate.queryForObject("select status from ciam_user where tenant_no = ?", Integer.class, tenant));
        assertEquals(phone, jdbcTemplate.queryForObject("select phone_num from ciam_user where tenant_no = ?", String.class, tenant));
    }

    @Test
    void queryAnswersLiveUsersNewestFirst() throws Exception {
        String tenant = uid();
        String live = createUser(tenant, phone()).getJSONObject("data").getString("uuid");
        String deleted = createUser(tenant, phone()).getJSONObject("data").getString("uuid");
        // Marks the second user deleted directly in the table, bypassing the service.
        jdbcTemplate.update("update ciam_user set del2 = 1 where uuid = ?", deleted);

        JSONArray users = perform(post("/user/ciam/query")).getJSONArray("data");
        assertTrue(users.stream().anyMatch(u -> live.equals(((JSONObject) u).getString("uuid"))));
        assertFalse(users.stream().anyMatch(u -> deleted.equals(((JSONObject) u).getString("uuid"))));
        // Each updateTime must be no later than the one before it; compareTo on the strings gives
        // time order only while the format sorts lexically, such as a fixed-width date-time.
        for (int i = 1; i < users.size(); i++) {
            String newer = users.getJSONObject(i - 1).getString("updateTime");
            assertTrue(newer.compareTo(users.getJSONObject(i).getString("updateTime")) >= 0);
        }
    }

    @Test
    void getAnswersLiveUserOrNothing() throws Exception {
        String phone = phone();
        long id = createUser(uid(), phone).getJSONObject("data").getLongValue("id");
        JSONObject found = perform(post("/user/ciam/get").param("id", String.valueOf(id)));
        assertEquals(phone, found.getJSONObject("data").getString("phoneNum"));

        // After the soft delete, get still answers success but with null data rather than an error
        // code.
        jdbcTemplate.update("update ciam_user set del2 = 1 where id = ?", id);
        JSONObject gone = perform(post("/user/ciam/get").param("id", String.valueOf(id)));
        assertTrue(gone.getBooleanValue("success"));
        assertNull(gone.get("data"));
    }

    @Test
    void pageAnswersOnePageWithTotalOfLiveUsers() throws Exception {
        createUser(uid(), phone());
        createUser(uid(), phone());
        // Page 1 of size 1 must hold exactly one record, while total must equal the count of every
        // live row in the table, since no tenant is passed.
        JSONObject page = perform(post("/user/ciam/page").param("current", "1").param("size", "1"));
        assertTrue(page.getBooleanValue("success"));
        assertEquals(1, page.getJSONArray("records").size());
        assertEquals(jdbcTemplate.queryForObject("select count(*) from ciam_user where del2 = 0", Long.class),
                page.getLong("total"));
    }

    @Test
    void getByPhoneAnswersTheTenantsUserOrAllTenantsUsers() throws Exception {
        String tenant = uid();
        String phone = phone();
        createUser(tenant, phone);
        JSONArray list = postJson("/user/ciam/getByPhone", Map.of("tenantNo", tenant, "phoneNum", phone)).getJSONArray("data");
        assertEquals(1, list.size());
        assertEquals(phone, list.getJSONObject(0).getString("phoneNum"));

        // The same phone under a second tenant: without tenantNo, getByPhone answers the users of
        // every tenant, here 2.
        createUser(uid(), phone);
        JSONArray all = postJson("/user/ciam/getByPhone", Map.of("phoneNum", phone)).getJSONArray("data");
        assertEquals(2, all.size());
        // Without phoneNum the call answers code 1010, even when tenantNo is given.
        assertEquals(1010, postJson("/user/ciam/getByPhone", Map.of("tenantNo", tenant)).getIntValue("code"));
    }

    @Test
    void getByPhoneTenantNoAnswersUserOrNothing() throws Exception {
        String tenant = uid();
        String phone = phone();
        String uuid = createUser(tenant, phone).getJSONObject("data").getString("uuid");
        assertEquals(uuid, postJson("/user/ciam/getByPhoneTenantNo", Map.of("tenantNo", tenant, "phoneNum", phone))
                .getJSONObject("data").getString("uuid"));

        // A phone never registered under the tenant gives success with null data.
        JSONObject unknown = postJson("/user/ciam/getByPhoneTenantNo", Map.of("tenantNo", tenant, "phoneNum", phone()));
        assertTrue(unknown.getBooleanValue("success"));
        assertNull(unknown.get("data"));
        // Both tenantNo and phoneNum are required; leaving out either one gives code 1010.
        assertEquals(1010, postJson("/user/ciam/getByPhoneTenantNo", Map.of("phoneNum", phone)).getIntValue("code"));
        assertEquals(1010, postJson("/user/ciam/getByPhoneTenantNo", Map.of("tenantNo", tenant)).getIntValue("code"));
    }

    @Test
    void createUserAddsOnceThenAnswersTheSameUser() throws Exception {
        String tenant = uid();
        String phone = phone();
        JSONObject first = createUser(tenant, phone).getJSONObject("data");
        // The new user's uuid is 32 characters long and its status starts at 1.
        assertEquals(32, first.getString("uuid").length());
        assertEquals(1, first.getIntValue("status"));

        // A second call with the same tenant and phone returns the first user's uuid and leaves
        // one live row.
        JSONObject again = createUser(tenant, phone).getJSONObject("data");
        assertEquals(first.getString("uuid"), again.getString("uuid"));
        assertEquals(1L, countLive(tenant, phone));
        assertEquals(1010, postJson("/user/ciam/createUser", Map.of("tenantNo", tenant)).getIntValue("code"));
        assertEquals(1010, postJson("/user/ciam/createUser", Map.of("phoneNum", phone)).getIntValue("code"));
    }
}
