/*
 * Tests the role service and the SMS service against the database and Redis reached through
 * ServiceTestBase. Role tests add roles through the add helper. They then read eiam_role and its
 * link tables through jdbcTemplate, or insert user and position links in SQL, to check add,
 * update, delete, the lookups, paging and freezing. Rows with is_delete = 1 count as removed.
 * Failures are checked by the string code of the CuscUserException they throw. SMS tests seed
 * counters and captchas through CacheFactory's expiring string service under keys built as prefix
 * + phone + "_" + tenant + "_" + app, then check how the service reads, updates or removes them.
 */
package com.zenvitra.nirvana.user.eiam.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cache.CacheFactory;
import com.zenvitra.nirvana.common.result.PageResult;
import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.ServiceTestBase;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;
import com.zenvitra.nirvana.user.eiam.dto.RoleDTO;
import com.zenvitra.nirvana.user.eiam.dto.RoleSimpleDTO;
import com.zenvitra.nirvana.user.eiam.dto.SmsSendConfig;
import com.zenvitra.nirvana.user.eiam.dto.UserRoleDTO;
import com.zenvitra.nirvana.user.exception.CuscUserException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;

class RoleAndEiamSmsServiceTest extends ServiceTestBase {

    /**
     * Key prefixes handed to the SMS service in limitConfig; the service appends phone_tenant_app,
     * so the tests can seed and read the same keys.
     */
    private static final String TOTAL = "TEST:SMS:TOTAL:";
    private static final String INTERVAL = "TEST:SMS:INTERVAL:";

    @Autowired
    private IRoleService roleService;

    @Autowired
    private IEiamSmsService smsService;

    @Autowired
    private CacheFactory cacheFactory;

    /**
     * Builds a role payload or filter; any resources given become the resource uuid list, and with
     * none given the list is left unset rather than empty.
     */
    private static RoleDTO role(String tenant, String app, String name, String... resources) {
        RoleDTO dto = new RoleDTO();
        dto.setTenantNo(tenant);
        dto.setApplicationId(app);
        dto.setRoleName(name);
        if (resources.length > 0) {
            dto.setResourceUuidList(List.of(resources));
        }
        return dto;
    }

    /**
     * Adds a role whose code is "code-" plus its name, so tests can later look it up by code;
     * returns the uuid that add assigned.
     */
    private String add(String tenant, String app, String name, String... resources) {
        RoleDTO dto = role(tenant, app, name, resources);
        dto.setRoleCode("code-" + name);
        return roleService.add(dto).getUuid();
    }

    /**
     * Resource uuids still linked to the role, skipping links marked deleted; a Set so that order
     * does not matter.
     */
    private Set<String> liveResources(String roleUuid) {
        return Set.copyOf(jdbcTemplate.queryForList("select resource_id from eiam_role_resource where role_id = ? and is_delete = 0",
                String.class, roleUuid));
    }

    /**
     * Runs the call, requires it to throw CuscUserException, and compares that exception's string
     * code, for example "1507".
     */
    private static void assertCode(String code, Executable call) {
        assertEquals(code, assertThrows(CuscUserException.class, call).getCode());
    }

    /**
     * Collects uuids from a list holding RoleDTO or RoleSimpleDTO elements, so one helper serves
     * service methods returning either type; any other element type fails the cast.
     */
    private static Set<String> uuids(List<? extends Object> list) {
        return list.stream().map(r -> r instanceof RoleDTO d ? d.getUuid() : ((RoleSimpleDTO) r).getUuid())
                .collect(Collectors.toSet());
    }

    /**
     * Limits shared by the SMS tests: at most 3 sends in total, an interval limit of 60, and the
     * test key prefixes.
     */
    private SmsSendConfig limitConfig(String tenant, String app) {
        SmsSendConfig config = new SmsSendConfig();
        config.setAppId(app);
        config.setTenantNo(tenant);
        config.setSmsTotalLimit(3);
        config.setSmsIntervalLimit(60);
        config.setTotalLimitKey(TOTAL);
        config.setIntervalLimitKey(INTERVAL);
        return config;
    }

    @Test
    void addStoresRoleWithNewUuidParentZeroAndResourceLinks() {
        String tenant = uid();
        String uuid = add(tenant, "app", "admin", "r1", "r2");
        assertEquals(32, uuid.length());
        // A new role is stored with parent_id "0".
        assertEquals("0", jdbcTemplate.queryForObject("select parent_id from eiam_role where uuid = ?", String.class, uuid));
        assertEquals(Set.of("r1", "r2"), liveResources(uuid));
    }

    @Test
    void addRefusesSameNameInTenantAndAppButAllowsOtherTenant() {
        String tenant = uid();
        add(tenant, "app", "dup");
        // The same tenant, app and name is refused with code 1507; another tenant may reuse the
        // name, and the first tenant keeps one row.
        assertCode("1507", () -> add(tenant, "app", "dup"));
        add(uid(), "app", "dup");
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from eiam_role where tenant_no = ?", Integer.class, tenant));
    }

    @Test
    void updateChangesGivenFieldsAndSetsResourcesToTheList() {
        String tenant = uid();
        String uuid = add(tenant, "app", "old", "r1", "r2");
        RoleDTO change = role(tenant, "app", "new", "r2", "r3");
        change.setUuid(uuid);
        change.setDescription("desc");
        // The change carries no role code and the stored code stays "code-old", so update skips
        // fields left null.
        roleService.update(change);

        RoleDTO stored = roleService.getByUuid(change);
        assertEquals("new", stored.getRoleName());
        assertEquals("desc", stored.getDescription());
        assertEquals("code-old", stored.getRoleCode());
        // Resources become exactly the new list. With r2 and r3 live and two link rows marked
        // deleted, both old links (r1 and r2) were marked deleted and r2 got a fresh link row.
        assertEquals(Set.of("r2", "r3"), liveResources(uuid));
        assertEquals(2, jdbcTemplate.queryForObject("select count(*) from eiam_role_resource where role_id = ? and is_delete = 1",
                Integer.class, uuid));
    }

    @Test
    void deleteMarksRoleDeletedAndUnlinksResources() {
        String tenant = uid();
        RoleDTO key = role(tenant, "app", "gone");
        key.setUuid(add(tenant, "app", "gone", "r1"));
        // delete answers the role's uuid, sets is_delete to 1 on the role and drops its resource
        // links; getByUuid then returns null.
        assertEquals(key.getUuid(), roleService.delete(key).getUuid());
        assertEquals(1, jdbcTemplate.queryForObject("select is_delete from eiam_role where uuid = ?", Integer.class, key.getUuid()));
        assertTrue(liveResources(key.getUuid()).isEmpty());
        assertNull(roleService.getByUuid(key));
    }

    @Test
    void getGetByUuidGetByUuidsAndQueryFindTheirRoles() {
        String tenant = uid();
        String a = add(tenant, "app", "alpha");
        String b = add(tenant, "app", "beta");
        // get finds a role by tenant, app and role code, with no name given.
        RoleDTO byCode = role(tenant, "app", null);
        byCode.setRoleCode("code-beta");
        assertEquals(b, roleService.get(byCode).getUuid());

        RoleDTO byUuid = role(tenant, null, null);
        byUuid.setUuid(a);
        assertEquals("alpha", roleService.getByUuid(byUuid).getRoleName());

        // The unknown third uuid in the list is skipped, so only a and b come back.
        byUuid.setUuidList(List.of(a, b, uid()));
        assertEquals(Set.of(a, b), uuids(roleService.getByUuids(byUuid)));

        // The name "lph" matches "alpha" but not "beta", so query matches names by substring.
        assertEquals(Set.of(a), uuids(roleService.query(role(tenant, "app", "lph"))));
    }

    @Test
    void queryRoleByNameFindsNamedRoleAndExcludesGivenUuid() {
        String tenant = uid();
        String uuid = add(tenant, "app", "named");
        add(tenant, "app", "other");
        RoleDTO byName = role(tenant, null, "named");
        assertEquals(Set.of(uuid), uuids(roleService.queryRoleByName(byName)));
        // With the role's own uuid set, that role is excluded, so the same name now finds nothing.
        byName.setUuid(uuid);
        assertTrue(roleService.queryRoleByName(byName).isEmpty());
    }

    @Test
    void queryRoleByUserIdFindsLinkedLiveRoles() {
        String tenant = uid();
        String linked = add(tenant, "app", "linked");
        String unlinked = add(tenant, "app", "unlinked");
        add(tenant, "app", "free");
        // u1 is linked live to "linked" and to "unlinked" with is_delete = 1; "free" has no link,
        // so only "linked" may come back.
        jdbcTemplate.update("insert into eiam_user_role (user_id, role_id, tenant_no) values ('u1', ?, ?)", linked, tenant);
        jdbcTemplate.update("insert into eiam_user_role (user_id, role_id, tenant_no, is_delete) values ('u1', ?, ?, 1)",
                unlinked, tenant);
        UserRoleDTO param = new UserRoleDTO();
        param.setUserId("u1");
        param.setTenantNo(tenant);
        param.setApplicationId("app");
        List<RoleDTO> roles = roleService.queryRoleByUserId(param);
        assertEquals(Set.of(linked), uuids(roles));
        assertEquals("linked", roles.get(0).getRoleName());
    }

    @Test
    void pageFiltersByResourcePositionUserAndGivesOnePageWithTotal() {
        String tenant = uid();
        String byRes = add(tenant, "app", "res", "r1");
        String byPos = add(tenant, "app", "pos");
        String byUser = add(tenant, "app", "user");
        jdbcTemplate.update("insert into eiam_position_role (position_id, role_id, tenant_no) values ('p1', ?, ?)", byPos, tenant);
        jdbcTemplate.update("insert into eiam_user_role (user_id, role_id, tenant_no) values ('u1', ?, ?)", byUser, tenant);

        // r0 is linked to no role and r1 to the "res" role, so filtering by the list returns only
        // that role.
        RoleDTO filter = role(tenant, "app", null, "r0", "r1");
        assertEquals(Set.of(byRes), uuids(roleService.page(filter).getRecords()));
        filter = role(tenant, null, null);
        filter.setPositionId("p1");
        assertEquals(Set.of(byPos), uuids(roleService.page(filter).getRecords()));
        filter = role(tenant, null, null);
        filter.setUserId("u1");
        assertEquals(Set.of(byUser), uuids(roleService.page(filter).getRecords()));

        // Three roles match the tenant and app; with page size 2, page 2 holds the third role
        // alone and total stays 3.
        filter = role(tenant, "app", null);
        filter.setPageSize(2);
        filter.setCurrPage(2);
        PageResult<RoleDTO> page = roleService.page(filter);
        assertEquals(1, page.getRecords().size());
        assertEquals(3, page.getTotal());
    }

    @Test
    void frozenAndUnfreezeSetStatus() {
        String tenant = uid();
        RoleDTO key = role(tenant, "app", "f");
        key.setUuid(add(tenant, "app", "f"));
        // frozen sets status 2 and unfreeze sets it back to 1, as read back through getByUuid.
        roleService.frozen(key);
        assertEquals(2, roleService.getByUuid(key).getStatus());
        roleService.unfreeze(key);
        assertEquals(1, roleService.getByUuid(key).getStatus());
    }

    @Test
    void unknownUuidGivesRoleInvalid() {
        RoleDTO unknown = role(uid(), "app", "x");
        unknown.setUuid(uid());
        // A uuid with no stored role gives code 1515 for update, delete and frozen alike.
        assertCode("1515", () -> roleService.update(unknown));
        assertCode("1515", () -> roleService.delete(unknown));
        assertCode("1515", () -> roleService.frozen(unknown));
    }

    @Test
    void convertToSmsConfigRequiresTemplateAndFillsMissingFromApplication() {
        ApplicationDTO app = new ApplicationDTO();
        app.setSmsPlatformKey("key");
        app.setSmsSignatureCode("sign");
        SmsSendConfig config = new SmsSendConfig();
        // An empty template code is rejected with code 1521.
        config.setSmsTemplateCode("");
        assertCode("1521", () -> smsService.convertToSmsConfig(app, config));

        config.setSmsTemplateCode("tpl");
        config.setSmsPlatformKey("own");
        // Once a template is set, fields the config already has are kept (its own key stays
        // "own"), and empty ones are filled from the application (the signature becomes "sign").
        smsService.convertToSmsConfig(app, config);
        assertEquals("own", config.getSmsPlatformKey());
        assertEquals("sign", config.getSmsSignatureCode());
    }

    @Test
    void checkSmsSendLimitRefusesPastTotalAndInsideInterval() throws Exception {
        String tenant = uid();
        String phone = phone();
        SmsSendConfig config = limitConfig(tenant, "app");
        String suffix = phone + "_" + tenant + "_app";
        // No counters are stored yet, so the first check passes.
        smsService.checkSmsSendLimit(phone, config);

        // A stored total of 3 equals smsTotalLimit, so the check refuses with 1524.
        cacheFactory.getExpireStringService().setExpireValue(TOTAL + suffix, 3, 60);
        assertCode("1524", () -> smsService.checkSmsSendLimit(phone, config));

        // Clears the total counter so that the interval key alone decides; with that key present,
        // the check refuses with 1525.
        redis.delete(TOTAL + suffix);
        cacheFactory.getExpireStringService().setExpireValue(INTERVAL + suffix, 1, 60);
        assertCode("1525", () -> smsService.checkSmsSendLimit(phone, config));
    }

    @Test
    void sendSmsPostsMessageAndRecordsLimitsOnlyWhenThePlatformAccepts() throws Exception {
        String tenant = uid();
        String phone = phone();
        SmsSendConfig config = limitConfig(tenant, "app");
        config.setSmsPlatformKey("key");
        config.setSmsSignatureCode("sign");
        config.setSmsTemplateCode("tpl");
        // After this send, the phone must have received "654321", the total counter must read 1,
        // and the interval key must block a new check with 1525.
        smsService.sendSms(phone, "654321", config);

        assertEquals("654321", smsCodeSentTo(phone));
        assertEquals(1, cacheFactory.getExpireStringService()
                .getValue(TOTAL + phone + "_" + tenant + "_app", Integer.class));
        assertCode("1525", () -> smsService.checkSmsSendLimit(phone, config));

        String refused = phone();
        // An empty platform key makes the send fail with 1523, and no total counter is written for
        // that phone, so a failed send does not count toward the limit.
        config.setSmsPlatformKey("");
        assertCode("1523", () -> smsService.sendSms(refused, "654321", config));
        assertFalse(redis.hasKey(TOTAL + refused + "_" + tenant + "_app"));
    }

    @Test
    void checkSmsCaptchaAcceptsStoredCodeOnceAndDropsItAfterFiveWrong() throws Exception {
        String tenant = uid();
        String phone = phone();
        // Seeds the stored captcha, with expiry 300, under the key that checkSmsCaptcha reads for
        // this phone, tenant and app.
        cacheFactory.getExpireStringService()
                .setExpireValue("CT:USER:AUTH:SMS:CAPTCHA:" + phone + "_" + tenant + "_app", "123456", 300);

        // A wrong code gives success false with code 1114, yet the right code still passes
        // afterwards; using the right code a second time gives 1114, so a match consumes it.
        Response<Boolean> wrong = smsService.checkSmsCaptcha(phone, tenant, "app", "000000");
        assertFalse(wrong.isSuccess());
        assertEquals(1114, wrong.getCode());
        assertTrue(smsService.checkSmsCaptcha(phone, tenant, "app", "123456").isSuccess());
        assertEquals(1114, smsService.checkSmsCaptcha(phone, tenant, "app", "123456").getCode());

        // After reseeding, five wrong tries in a row make even the right code answer 1114.
        cacheFactory.getExpireStringService()
                .setExpireValue("CT:USER:AUTH:SMS:CAPTCHA:" + phone + "_" + tenant + "_app", "123456", 300);
        for (int i = 0; i < 5; i++) {
            smsService.checkSmsCaptcha(phone, tenant, "app", "000000");
        }
        assertEquals(1114, smsService.checkSmsCaptcha(phone, tenant, "app", "123456").getCode());
    }
}
