/*
 * Calls the login, captcha and token services directly against the real database, Redis and
 * SmsPlatform. Employee users are inserted straight into eiam_user with a password encrypted the
 * way the login accepts, and Redis is read or seeded through CacheFactory and StringRedisTemplate
 * to check what the services store and to set up limits, stored codes and expiries. Expected
 * failures are compared by ResponseCode, either from the returned Response or from the code of a
 * thrown CuscUserException, since some checks return errors and others throw.
 */
package com.zenvitra.nirvana.user.auth.identification.service;

import static org.junit.jupiter.api.Assertions.*;
import static com.zenvitra.nirvana.user.auth.common.constants.ResponseCode.*;

import com.cache.CacheFactory;
import com.cache.constants.CacheConstants;
import com.zenvitra.nirvana.user.ServiceTestBase;
import com.zenvitra.nirvana.user.auth.common.constants.CaptchaTypeEnum;
import com.zenvitra.nirvana.user.auth.common.dto.LogoutDTO;
import com.zenvitra.nirvana.user.auth.common.dto.UserTokenListDTO;
import com.zenvitra.nirvana.user.auth.identification.dto.*;
import com.zenvitra.nirvana.user.eiam.dto.UserDTO;
import com.zenvitra.nirvana.user.exception.CuscUserException;
import com.zenvitra.nirvana.user.util.crypt.Sm4Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;

class AuthServiceTest extends ServiceTestBase {

    /**
     * Key prefixes under which each access and refresh token is stored, with the token appended.
     */
    private static final String AT = "CT:USER:AUTH:TOKEN:ACCESS_TOKEN:";
    private static final String RT = "CT:USER:AUTH:TOKEN:REFRESH_TOKEN:";
    /**
     * Plaintext password that every inserted user gets.
     */
    private static final String PWD = "Secret#1";

    @Autowired
    private ICaptchaService captchaService;
    @Autowired
    private ITokenService tokenService;
    @Autowired
    private CacheFactory cacheFactory;

    private String userUuid(String tenant, String name, String phone, int status) {
        // The password is SM4-encrypted with the uuid's last 16 hex characters as the key, 16
        // bytes as SM4 needs; status is written as given, with tests passing 1 for users who can
        // log in and 2 for stopped ones.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        jdbcTemplate.update("INSERT INTO eiam_user (uuid, user_name, phone, password, status, tenant_no) VALUES (?,?,?,?,?,?)",
                uuid, name, phone, Sm4Util.encryptEcbPadding(uuid.substring(16), PWD), status, tenant);
        return uuid;
    }

    private static MobileLoginReq smsReq(String app, String tenant, String phone) {
        MobileLoginReq req = new MobileLoginReq();
        req.setApplicationId(app);
        req.setTenantNo(tenant);
        req.setPhone(phone);
        // An empty config, which sendSmsCaptcha fills from the application row, as the interval
        // test shows.
        req.setSmsSendConfig(new SmsSendConfig());
        return req;
    }

    private static UserNameLoginReq nameReq(String app, String tenant, String name, String password) {
        UserNameLoginReq req = new UserNameLoginReq();
        req.setApplicationId(app);
        req.setTenantNo(tenant);
        req.setUserName(name);
        req.setPassword(password);
        return req;
    }

    private static Integer thrownCode(Executable call) {
        // Fails unless a CuscUserException is thrown, and returns its string code as an Integer
        // for comparison with ResponseCode values.
        return Integer.valueOf(assertThrows(CuscUserException.class, call).getCode());
    }

    private <T> T cached(String key, Class<T> type) throws Exception {
        // Reads a plain value stored by the string service, such as an image answer or an SMS
        // code.
        return cacheFactory.getExpireStringService().getValue(key, type);
    }

    private static UserDTO userDto(String tenant, String userId) {
        UserDTO user = new UserDTO();
        user.setUuid(userId);
        user.setTenantNo(tenant);
        return user;
    }

    private Oauth2Token token(String app, String tenant, String userId) {
        // A random phone is used; tests rely only on the user id and tenant of the token.
        return tokenService.createOauth2TokenByMobile(smsReq(app, tenant, phone()), userDto(tenant, userId)).getData();
    }

    private List<String> accessTokensOf(String tenant, String userId) throws Exception {
        // Access tokens from the user's token list, in list order.
        return cacheFactory.getExpireListService().getList("CT:USER:AUTH:TOKEN:USER:" + tenant + ":" + userId,
                UserTokenListDTO.class).stream().map(UserTokenListDTO::getAccess).toList();
    }

    private boolean has(String key) {
        // A null from hasKey counts as absent.
        return Boolean.TRUE.equals(redis.hasKey(key));
    }

    @Test
    void captchaIsGeneratedAndVerifiesOnceInAnyCase() throws Exception {
        String app = newApp();
        CaptchaCreateReq req = new CaptchaCreateReq();
        req.setApplicationId(app);
        // Asks for a 160×60 image whose answer is five letters.
        req.setCaptchaWidth(160);
        req.setCaptchaHeight(60);
        req.setCaptchaLength(5);
        req.setCaptchaType(CaptchaTypeEnum.ONLY_CHAR);
        CaptchaCreateResp resp = captchaService.generateCaptcha(req);
        String text = cached("CT:USER:AUTH:CAPTCHA:IMAGE:" + resp.getRequestId() + "_" + app, String.class);
        // The stored answer is five lowercase letters.
        assertTrue(text.matches("[a-z]{5}"), text);
        String prefix = "data:image/png;base64,";
        assertTrue(resp.getCaptchaImg().startsWith(prefix));
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(
                Base64.getDecoder().decode(resp.getCaptchaImg().substring(prefix.length()))));
        assertEquals("160x60", png.getWidth() + "x" + png.getHeight());

        CaptchaVerificationReq verify = new CaptchaVerificationReq();
        verify.setApplicationId(app);
        verify.setRequestId(resp.getRequestId());
        // Upper case still verifies, so the comparison ignores case.
        verify.setCaptchaValue(text.toUpperCase());
        assertTrue(captchaService.verificationCaptcha(verify));
        // A second verification with the same request id fails, so the answer works once.
        assertFalse(captchaService.verificationCaptcha(verify));

        verify.setRequestId(captchaService.generateCaptcha(req).getRequestId());
        // "0000" is digits only, so it cannot equal a five-letter answer.
        verify.setCaptchaValue("0000");
        assertFalse(captchaService.verificationCaptcha(verify));
    }

    @Test
    void sendSmsCaptchaStoresTheCodeItTextsAndRefusesAResendInTheInterval() throws Exception {
        String app = newApp();
        String tenant = uid();
        String phone = phone();
        // The phone needs an employee user, otherwise the send is refused, as the user-type test
        // shows.
        userUuid(tenant, uid(), phone, 1);
        MobileLoginReq req = smsReq(app, tenant, phone);
        assertTrue(loginService.sendSmsCaptcha(req).isSuccess());
        SmsSendConfig config = req.getSmsSendConfig();
        // The empty config now holds the newApp values: 3 a day, 60 seconds apart, key and
        // signature.
        assertEquals(3, config.getSmsTotalLimit());
        assertEquals(60, config.getSmsIntervalLimit());
        assertEquals("key", config.getSmsPlatformKey());
        assertEquals("sign", config.getSmsSignatureCode());
        String stored = cached("CT:USER:AUTH:SMS:CAPTCHA:" + phone + "_" + tenant + "_" + app, String.class);
        // The cached code is six digits and equals what SmsPlatform received.
        assertTrue(stored.matches("\\d{6}"), stored);
        assertEquals(stored, smsCodeSentTo(phone));
        // The printed line names the template the service chose.
        assertTrue(SMS_LINES.contains("SMS to " + phone + ": " + stored + " (template SMS_CAPTCHA)"));

        // An immediate second send falls inside the 60-second interval and is refused by return
        // value, not by exception.
        assertEquals(SMS_CAPTCHA_INTERVAL_FAIL.getCode(), loginService.sendSmsCaptcha(smsReq(app, tenant, phone)).getCode());
    }

    @Test
    void sendSmsCaptchaRefusesMissingSettingWrongImageCaptchaDayLimitAndPlatformRefusal() throws Exception {
        String noKeyApp = newApp();
        // A null platform key fails the config completeness check with a thrown exception.
        jdbcTemplate.update("update eiam_application set sms_platform_key = NULL where application_code = ?", noKeyApp);
        assertEquals(SMS_SEND_CONFIG_NOT_NULL.getCode(),
                thrownCode(() -> loginService.sendSmsCaptcha(smsReq(noKeyApp, uid(), phone()))));

        String app = newApp();
        String tenant = uid();
        CaptchaCreateReq captcha = new CaptchaCreateReq();
        captcha.setApplicationId(app);
        MobileLoginReq imageReq = smsReq(app, tenant, phone());
        // Turns on the image captcha check for a real request id and answers "-", which the check
        // rejects.
        imageReq.setCheckCaptchaImg(true);
        imageReq.setRequestId(captchaService.generateCaptcha(captcha).getRequestId());
        imageReq.setCaptchaImage("-");
        assertEquals(CAPTCHA_IMAGGE_CHECK_FAIL.getCode(), loginService.sendSmsCaptcha(imageReq).getCode());

        String phone = phone();
        // Presets the day counter to 3, the sms_total_limit of the row, so the next send exceeds
        // the limit and throws.
        cacheFactory.getExpireStringService().setExpireValue(
                "CT:USER:AUTH:SMS:DAY:CAPTCHA:" + phone + "_" + tenant + "_" + app, 3, 600);
        assertEquals(SMS_TOTAL_LIMIT_OVERRUN.getCode(),
                thrownCode(() -> loginService.sendSmsCaptcha(smsReq(app, tenant, phone))));

        // The key is blanked on this row; this time the expected failure is SMS_CAPTCHA_SEND_FAIL,
        // not the missing-setting code.
        jdbcTemplate.update("update eiam_application set sms_platform_key = '' where application_code = ?", app);
        String refused = phone();
        // The phone gets a user so the request gets past the user lookup.
        userUuid(tenant, uid(), refused, 1);
        assertEquals(SMS_CAPTCHA_SEND_FAIL.getCode(),
                thrownCode(() -> loginService.sendSmsCaptcha(smsReq(app, tenant, refused))));
        // A failed send leaves no day counter behind, so it does not count toward the limit.
        assertFalse(has("CT:USER:AUTH:SMS:DAY:CAPTCHA:" + refused + "_" + tenant + "_" + app));
    }

    @Test
    void sendSmsCaptchaChecksTheUserOfTheUserType() {
        String app = newApp();
        String tenant = uid();
        String phone = phone();
        // No user exists for the phone, so with the default user type the answer is
        // LOGIN_NAME_INVALID.
        assertEquals(LOGIN_NAME_INVALID.getCode(),
                loginService.sendSmsCaptcha(smsReq(app, tenant, phone)).getCode());
        MobileLoginReq ciam = smsReq(app, tenant, phone);
        // With user type 2, both send methods answer LOGIN_PHONE_INVALID instead.
        ciam.setUserType(2);
        assertEquals(LOGIN_PHONE_INVALID.getCode(), loginService.sendSmsCaptcha(ciam).getCode());
        assertEquals(LOGIN_PHONE_INVALID.getCode(), loginService.sendSmsCaptchaNew(ciam).getCode());
    }

    @Test
    void mobileLoginGivesTokenAndCachesRoleUrlsButStopsADisabledUser() throws Exception {
        String app = newApp();
        String tenant = uid();
        String phone = phone();
        String user = userUuid(tenant, uid(), phone, 1);
        String role = uid();
        String res = uid();
        // Links user, role, role resource and resource for this tenant and application, so the
        // login should cache exactly one url.
        jdbcTemplate.update("INSERT INTO eiam_role (uuid, tenant_no, application_id) VALUES (?,?,?)", role, tenant, app);
        jdbcTemplate.update("INSERT INTO eiam_user_role (user_id, role_id, tenant_no) VALUES (?,?,?)", user, role, tenant);
        jdbcTemplate.update("INSERT INTO eiam_role_resource (role_id, resource_id, tenant_no, application_id) VALUES (?,?,?,?)",
                role, res, tenant, app);
        jdbcTemplate.update("INSERT INTO eiam_resource (uuid, application_id, url) VALUES (?,?,?)", res, app, "/orders/list");
        assertTrue(loginService.sendSmsCaptcha(smsReq(app, tenant, phone)).isSuccess());

        MobileLoginReq login = smsReq(app, tenant, phone);
        // Logs in with the code that SmsPlatform received.
        login.setCaptcha(smsCodeSentTo(phone));
        Oauth2Token token = loginService.mobileLogin(login).getData();
        assertEquals(user, token.getInfo().getUserId());
        assertTrue(has(AT + token.getAccess_token()));
        // The cached entry is the application code, a dash and the resource url, as
        // userRoleResUrlToRedis builds it.
        assertEquals(List.of(app + "-/orders/list"), cacheFactory.getExpireListService()
                .getList("CT:USER:AUTH:URL:USER:" + tenant + ":" + user, String.class));

        String stoppedPhone = phone();
        userUuid(tenant, uid(), stoppedPhone, 2);
        // Seeds the SMS code straight into Redis instead of sending one for the stopped user.
        cacheFactory.getExpireStringService().setExpireValue(
                "CT:USER:AUTH:SMS:CAPTCHA:" + stoppedPhone + "_" + tenant + "_" + app, "123456", 600);
        MobileLoginReq stopped = smsReq(app, tenant, stoppedPhone);
        stopped.setCaptcha("123456");
        // A correct code for a user with status 2 gives LOGIN_NAME_STOP.
        assertEquals(LOGIN_NAME_STOP.getCode(), loginService.mobileLogin(stopped).getCode());
    }

    @Test
    void userNameLoginGivesTokenForTheRightPassword() {
        String app = newApp();
        String tenant = uid();
        String name = uid();
        String user = userUuid(tenant, name, phone(), 1);
        // The plaintext password is accepted when no request id is set.
        Oauth2Token token = loginService.userNameLogin(nameReq(app, tenant, name, PWD)).getData();
        assertEquals(user, token.getInfo().getUserId());
    }

    @Test
    void userNameLoginLocksTheAccountAfterThreeWrongPasswords() {
        String app = newApp();
        String tenant = uid();
        String name = uid();
        userUuid(tenant, name, phone(), 1);
        // Three wrong passwords match pws_error_lock_num 3 of the row; each is answered with an
        // error response rather than an exception.
        for (int i = 0; i < 3; i++) {
            assertEquals(LOGIN_USER_NAME_PASSWORD_INVALID.getCode(),
                    loginService.userNameLogin(nameReq(app, tenant, name, "wrong")).getCode());
        }
        // The fourth attempt throws the lock error even with the right password.
        assertEquals(USER_NAME_PWD_FAIL_LOCK.getCode(),
                thrownCode(() -> loginService.userNameLogin(nameReq(app, tenant, name, PWD))));
    }

    @Test
    void userNameLoginDecryptsWithTheRequestIdKeyOnlyOnce() throws Exception {
        String app = newApp();
        String tenant = uid();
        String name = uid();
        String user = userUuid(tenant, name, phone(), 1);
        String requestId = uid();
        // 12 hex characters plus "abcd" give a 16-character, 16-byte SM4 key.
        String secret = uid() + "abcd";
        // Stores the key under the request id and application, where the login looks it up.
        cacheFactory.getExpireStringService().setExpireValue(
                "CT:USER:AUTH:RANDOM:ID:" + requestId + "_" + app, secret, 600);
        UserNameLoginReq req = nameReq(app, tenant, name, Sm4Util.encryptEcbPadding(secret, PWD));
        req.setRequestId(requestId);
        assertEquals(user, loginService.userNameLogin(req).getData().getInfo().getUserId());
        // Repeating the same request fails with REQUEST_ID_SECRET_KEY_INVALID, so the key works
        // once.
        assertEquals(REQUEST_ID_SECRET_KEY_INVALID.getCode(), loginService.userNameLogin(req).getCode());
    }

    @Test
    void logoutRemovesBothTokenHashesAndTheListEntry() throws Exception {
        String app = newApp();
        String tenant = uid();
        String user = uid();
        // Two tokens for the same user, of which only the first is logged out.
        Oauth2Token out = token(app, tenant, user);
        Oauth2Token kept = token(app, tenant, user);
        LogoutDTO logout = new LogoutDTO();
        logout.setAccessToken(out.getAccess_token());
        assertTrue(tokenService.logout(logout).isSuccess());
        assertFalse(has(AT + out.getAccess_token()));
        assertFalse(has(RT + out.getRefresh_token()));
        // The user's token list keeps only the token that was not logged out.
        assertEquals(List.of(kept.getAccess_token()), accessTokensOf(tenant, user));
    }

    @Test
    void kickOutByUserIdRemovesOnlyThatApplicationsTokens() throws Exception {
        String app = newApp();
        String other = newApp();
        String tenant = uid();
        String user = uid();
        // Same user and tenant, with tokens in two applications.
        Oauth2Token kicked = token(app, tenant, user);
        Oauth2Token kept = token(other, tenant, user);
        assertTrue(tokenService.kickOutByUserId(user, tenant, app).isSuccess());
        assertFalse(has(AT + kicked.getAccess_token()));
        assertFalse(has(RT + kicked.getRefresh_token()));
        assertTrue(has(AT + kept.getAccess_token()));
        assertTrue(has(RT + kept.getRefresh_token()));
        // Only the other application's entry stays in the shared per-user list.
        assertEquals(List.of(kept.getAccess_token()), accessTokensOf(tenant, user));
    }

    @Test
    void tokenRenewalGivesTheAccessTokenTheRenewalTimeAgain() throws Exception {
        String app = newApp();
        String key = AT + token(app, uid(), uid()).getAccess_token();
        // Cuts the access token's TTL to 100 seconds first, so the effect of the renewal can be
        // seen.
        cacheFactory.getExpireHashService().expireKey(key, 100, CacheConstants.TimeType.EX);
        assertTrue(redis.getExpire(key) <= 100);
        assertTrue(tokenService.tokenRenewal(key.substring(AT.length()), app).isSuccess());
        long ttl = redis.getExpire(key);
        // Renewal resets the TTL to renewal_token_time 1800; a ten-second margin allows for
        // elapsed time.
        assertTrue(ttl > 1790 && ttl <= 1800, "ttl " + ttl);
    }

    @Test
    void createOauth2TokenByMobileXPBelongsToTheUsersUuid() throws Exception {
        String app = newApp();
        String tenant = uid();
        String user = uid();
        Oauth2Token token = tokenService.createOauth2TokenByMobileXP(smsReq(app, tenant, phone()), userDto(tenant, user))
                .getData();
        assertEquals(user, token.getInfo().getUserId());
        // The token is listed under the uuid passed in, not under anything derived from the phone.
        assertTrue(accessTokensOf(tenant, user).contains(token.getAccess_token()));
    }
}
