/*
 * Handles login for EIAM and CIAM users by SMS code or by user name and password, and sends SMS
 * login codes. The SMS paths share one pattern: a send method stores a six-digit code in the
 * expiring cache under the key SMS_CAPTCHA_KEY + phone_tenantNo_applicationId, and each mobile
 * login first calls checkSmsCaptcha, which compares and then deletes that code before the user is
 * resolved and a token is issued. Password login reads a lock key before anything else and, on
 * each failure, updates a failure counter that sets that lock key once the counter reaches the
 * application's limit. The mobile and password logins hand the resolved UserDTO to ITokenService.
 */
package com.zenvitra.nirvana.user.auth.identification.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.cache.CacheFactory;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.auth.common.constants.RedisConstant;
import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.auth.common.constants.UserTypeEnum;
import com.zenvitra.nirvana.user.auth.common.dto.SmsResponseDTO;
import com.zenvitra.nirvana.user.auth.common.service.AppConfigService;
import com.zenvitra.nirvana.user.auth.identification.dto.CaptchaVerificationReq;
import com.zenvitra.nirvana.user.auth.identification.dto.MobileLoginReq;
import com.zenvitra.nirvana.user.auth.identification.dto.Oauth2Token;
import com.zenvitra.nirvana.user.auth.identification.dto.SmsSendConfig;
import com.zenvitra.nirvana.user.auth.identification.dto.UserNameLoginReq;
import com.zenvitra.nirvana.user.auth.identification.service.ICaptchaService;
import com.zenvitra.nirvana.user.auth.identification.service.ILoginService;
import com.zenvitra.nirvana.user.auth.identification.service.IRandomIdService;
import com.zenvitra.nirvana.user.auth.identification.service.ISmsService;
import com.zenvitra.nirvana.user.auth.identification.service.ITokenService;
import com.zenvitra.nirvana.user.auth.identification.util.SmsCaptchaFailCounter;
import com.zenvitra.nirvana.user.ciam.dto.CiamUserDTO;
import com.zenvitra.nirvana.user.ciam.service.ICiamUserService;
import com.zenvitra.nirvana.user.eiam.constants.CommonStatusEnum;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;
import com.zenvitra.nirvana.user.eiam.dto.UserDTO;
import com.zenvitra.nirvana.user.eiam.service.IUrlService;
import com.zenvitra.nirvana.user.eiam.service.IUserService;
import com.zenvitra.nirvana.user.exception.CuscUserException;
import com.zenvitra.nirvana.user.util.CuscRandomUtils;
import com.zenvitra.nirvana.user.util.CuscStringUtils;
import com.zenvitra.nirvana.user.util.crypt.Sm4Util;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton, so all requests share the injected clients and the cache, and per-user state
 * lives only in cache keys built from user name or phone plus tenantNo and applicationId.
 */
@Service
public class LoginServiceImpl implements ILoginService {

    private final static Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);

    /**
     * Holds every short-lived value in this class: SMS codes, the send-interval key, password
     * failure counts and user name locks.
     */
    @Autowired
    private CacheFactory cacheFactory;
    /**
     * Looks up EIAM users, either by phone or by user name.
     */
    @Autowired
    private IUserService  userClient;

    /**
     * Used after a successful EIAM login to write the user's role resource URLs to the cache
     * before the token is created.
     */
    @Autowired
    private IUrlService eiamUrlClient;

    @Autowired
    private ITokenService tokenService;
    @Autowired
    private ISmsService   smsService;
    @Autowired
    private ICaptchaService captchaService;
    @Autowired
    private AppConfigService appConfigService;
    @Autowired
    private IRandomIdService  randomIdService;

    /**
     * Looks up and creates CIAM users by phone and tenant.
     */
    @Autowired
    private ICiamUserService ciamUserClient;
    /**
     * 手机登录
     */
    @Override
    public Response<Oauth2Token> mobileLogin(MobileLoginReq bean) {
        // The SMS code is checked first and is deleted on a match, so a code that passes here is
        // spent even if the user check below then fails.
        Response ret = checkSmsCaptcha(bean);
        if (!ret.isSuccess()) {
            return ret;
        }
        // Only EIAM users are checked here, and a disabled user gets LOGIN_NAME_STOP.
        Response<UserDTO> retUser = checkUserByPhone(bean);
        if (!retUser.isSuccess()) {
            return Response.createError(retUser.getMsg(), retUser.getCode());
        }
        // Uses the uuid of the EIAM user that was found, so role URLs are cached per user, tenant
        // and application.
        eiamUrlClient.userRoleResUrlToRedis(retUser.getData().getUuid(),bean.getTenantNo(),bean.getApplicationId());
        return tokenService.createOauth2TokenByMobile(bean, retUser.getData());
    }

    @Override
    public Response<Oauth2Token> ciamMobileLogin(MobileLoginReq bean) {
        // Same SMS check as mobileLogin, but the user is then resolved from CIAM and no role URLs
        // are cached.
        Response ret = checkSmsCaptcha(bean);
        if (!ret.isSuccess()) {
            return ret;
        }
        Response<CiamUserDTO> userResp = checkCiamUserByPhone(bean);
        if (!userResp.isSuccess()) {
            return Response.createError(userResp.getMsg(), userResp.getCode());
        }
        // The token service takes a UserDTO, so the CIAM user's phone and uuid are copied into
        // one, together with the application and tenant from the request.
        CiamUserDTO ciamUser = userResp.getData();
        UserDTO userDTO = new UserDTO();
        userDTO.setApplicationId(bean.getApplicationId());
        userDTO.setTenantNo(bean.getTenantNo());
        userDTO.setPhone(ciamUser.getPhoneNum());
        userDTO.setUuid(ciamUser.getUuid());
        return tokenService.createOauth2TokenByMobile(bean, userDTO);
    }


    /**
     * 处理xp的登录，用户不存在时新增
     */
    @Override
    public Response<Oauth2Token> ciamMobileLoginXP(MobileLoginReq bean) {
        // Unlike ciamMobileLogin, an unknown phone does not fail here: the CIAM user is created on
        // the fly, and only a found but disabled user is refused.
        Response ret = checkSmsCaptcha(bean);
        if (!ret.isSuccess()) {
            return ret;
        }
        UserDTO userDTO = new UserDTO();
        CiamUserDTO ciamUser = new CiamUserDTO();
        ciamUser.setPhoneNum(bean.getPhone());
        ciamUser.setTenantNo(bean.getTenantNo());
        // Looks up by phone and tenant only; the application id plays no part in the CIAM lookup.
        CiamUserDTO selectCiamUserDTO = ciamUserClient.getUserByPhoneTenantNo(ciamUser);
        System.out.println(JSONObject.toJSONString(selectCiamUserDTO));
        // A found user whose status is not ENABLE ends the login with LOGIN_NAME_STOP and no
        // token.
        if(null!=selectCiamUserDTO){
            if (CommonStatusEnum.ENABLE.getCode() != selectCiamUserDTO.getStatus()) {
                return Response.createError(ResponseCode.LOGIN_NAME_STOP.getMsg(), ResponseCode.LOGIN_NAME_STOP.getCode());
            }
            userDTO.setPhone(selectCiamUserDTO.getPhoneNum());
            userDTO.setUuid(selectCiamUserDTO.getUuid());
        }else{
            //新增
            CiamUserDTO insertBean = new CiamUserDTO();
            insertBean.setPhoneNum(bean.getPhone());
            insertBean.setTenantNo(bean.getTenantNo());
            // Creates the CIAM user with the phone and tenant only, and takes the phone and uuid
            // for the token from the object that addOrGet returns.
            CiamUserDTO insertReturnBean = ciamUserClient.addOrGet(insertBean);
            userDTO.setPhone(insertReturnBean.getPhoneNum());
            userDTO.setUuid(insertReturnBean.getUuid());
        }
        // Application and tenant come from the request in both branches, so they are set once
        // after the branch.
        userDTO.setApplicationId(bean.getApplicationId());
        userDTO.setTenantNo(bean.getTenantNo());
        return tokenService.createOauth2TokenByMobile(bean, userDTO);

    }

    /**
     * @Description: 根据手机号不存在时注册用户
     */
    @Override
    public Response<Oauth2Token> userLoginAdd(MobileLoginReq bean) {
        // 验证短信验证码
        Response ret = checkSmsCaptcha(bean);
        if (!ret.isSuccess()) {
            return ret;
        }
        // Its error code tells the cases apart: LOGIN_NAME_STOP means a disabled user, and any
        // other failure (LOGIN_PHONE_INVALID) means no usable user, which leads to registration.
        Response<CiamUserDTO> userResp = checkCiamUserByPhone(bean);
        // Generated before the lookup but used only when the lookup fails; on success the existing
        // user's uuid is used instead.
        String uuid = CuscStringUtils.generateUuid();
        if (!userResp.isSuccess()) {
            // A disabled user must not be registered again, so this case returns the lookup's
            // error rather than falling through to registration.
            if (ResponseCode.LOGIN_NAME_STOP.getCode().equals(userResp.getCode())) {
                return Response.createError(userResp.getMsg(), userResp.getCode());
            }
            // 根据用户手机号新增注册新用户
            CiamUserDTO userDTO = new CiamUserDTO();
            userDTO.setPhoneNum(bean.getPhone());
            userDTO.setUuid(uuid);
            userDTO.setTenantNo(bean.getTenantNo());
            // The value returned by addOrGet is not read, so the token below carries the uuid
            // generated in this method.
            ciamUserClient.addOrGet(userDTO);
        }
        UserDTO userDTO = new UserDTO();
        userDTO.setApplicationId(bean.getApplicationId());
        userDTO.setTenantNo(bean.getTenantNo());
        userDTO.setPhone(bean.getPhone());
        // Picks the existing user's uuid after a successful lookup, or otherwise the uuid that was
        // just registered.
        userDTO.setUuid(userResp.isSuccess() ? userResp.getData().getUuid() : uuid);
        return tokenService.createOauth2TokenByMobile(bean, userDTO);
    }

    /*
     * 短信验证码验证
     * */
    @Override
    public Response<Boolean> checkSmsCaptcha(MobileLoginReq bean) {
        // 验证短信验证码
        String smsCaptcha = null;
        try {
            // The key has the form SMS_CAPTCHA_KEY + phone + "_" + tenantNo + "_" + applicationId,
            // the same key the two send methods write, so a code is valid only for the tenant and
            // application it was sent for.
            smsCaptcha = cacheFactory.getExpireStringService()
                    .getValue(
                            RedisConstant.SMS_CAPTCHA_KEY + bean.getPhone() + "_" + bean.getTenantNo()
                                    + "_" + bean.getApplicationId(),
                            String.class);
            // A missing or expired code and a wrong code give the same SMS_CAPTCHA_INVALID. When
            // the codes match, the key is deleted right after this block, so each code can be used
            // for one login only.
            if (CuscStringUtils.isEmpty(smsCaptcha) || !smsCaptcha.equals(bean.getCaptcha())) {
                // Only a wrong guess against a code that still exists is counted; an expired or
                // never-sent code is not.
                if (CuscStringUtils.isNotEmpty(smsCaptcha)) {
                    SmsCaptchaFailCounter.countFail(cacheFactory, bean.getPhone(), bean.getTenantNo(),
                            bean.getApplicationId(), smsCaptcha);
                }
                return Response
                        .createError(ResponseCode.SMS_CAPTCHA_INVALID.getMsg(), ResponseCode.SMS_CAPTCHA_INVALID.getCode() + "");
            }
            // 删除短信验证码
            cacheFactory.getExpireStringService().delete(RedisConstant.SMS_CAPTCHA_KEY + bean.getPhone()
                    + "_" + bean.getTenantNo() + "_" + bean.getApplicationId());
        } catch (CacheException e) {
            // Any cache failure, whether reading or deleting, is reported as SMS_GET_CAPTCHA_FAIL,
            // and the login stops.
            log.error("checkSmsCaptcha 获取reids失败 ：", e);
            return Response.createError(ResponseCode.SMS_GET_CAPTCHA_FAIL.getMsg(), ResponseCode.SMS_GET_CAPTCHA_FAIL.getCode() + "");
        }
        return Response.createSuccess(true);
    }

    /**
     * @Description: 用户名密码登录
     */
    @Override
    public Response<Oauth2Token> userNameLogin(UserNameLoginReq bean) {
        // Loaded first because the lock settings it holds are needed by checkPwdFailCount on
        // either failure path.
        ApplicationDTO appBean = appConfigService.getAppConfigByCode(bean.getApplicationId());
        // Throws CuscUserException rather than returning a Response, so a locked user name is
        // refused before the password is even decrypted or compared.
        checkUserNameLock(bean);
        String respPwd = bean.getPassword();
        // With a requestId, the client has sent the password SM4-encrypted under a per-request
        // key; without one, the password is taken as sent.
        if (CuscStringUtils.isNotEmpty(bean.getRequestId())) {
            String secretKey = randomIdService.getByRequestId(bean.getRequestId(), bean.getApplicationId());
            if (CuscStringUtils.isEmpty(secretKey)) {
                return Response.createError(ResponseCode.REQUEST_ID_SECRET_KEY_INVALID.getMsg(),
                        ResponseCode.REQUEST_ID_SECRET_KEY_INVALID.getCode());
            }
            // The request key is deleted before decryption, so each requestId can decrypt one
            // login attempt only.
            randomIdService.delRequestIdRedis(bean.getRequestId(), bean.getApplicationId());
            respPwd = Sm4Util.decryptEcbPadding(secretKey, respPwd);
        }
        // The user is looked up by user name, tenant and application.
        Response<UserDTO> retUser = checkUserByUserName(bean);
        if (!retUser.isSuccess()) {
            // A failed lookup also counts as a password failure for this user name, so lookups of
            // unknown names build up a failure count and a lock just as wrong passwords do.
            checkPwdFailCount(bean, appBean);
            return Response.createError(retUser.getMsg(), retUser.getCode());
        }
        // The plain password is encrypted with SM4 ECB, using as key the part of the user's uuid
        // from index 16 onward, and the result is compared as a string with the stored password.
        respPwd = Sm4Util.encryptEcbPadding(retUser.getData().getUuid().substring(16), respPwd);
        if (!respPwd.equals(retUser.getData().getPassword())) {
            checkPwdFailCount(bean, appBean);
            return Response.createError(ResponseCode.LOGIN_USER_NAME_PASSWORD_INVALID.getMsg(),
                    ResponseCode.LOGIN_USER_NAME_PASSWORD_INVALID.getCode());
        }
        // Role URLs are cached only after the password matches, just before the token is issued.
        eiamUrlClient.userRoleResUrlToRedis(retUser.getData().getUuid(),bean.getTenantNo(),bean.getApplicationId());

        return tokenService.createOauth2TokenByUserName(bean, retUser.getData());
    }

    /**
     * @Description 发送短信验证码
     */
    @Override
    public Response<Boolean> sendSmsCaptcha(MobileLoginReq bean) {
        // The application's settings are merged into the request's SmsSendConfig by
        // convertToSmsConfig, and the config then gets the app id and tenant used to build the
        // limit keys.
        ApplicationDTO appBean = appConfigService.getAppConfigByCode(bean.getApplicationId());
        SmsSendConfig smsConfig = bean.getSmsSendConfig();
        smsService.convertToSmsConfig(appBean, smsConfig);
        smsConfig.setAppId(bean.getApplicationId());
        smsConfig.setTenantNo(bean.getTenantNo());
        // The image captcha is checked only when the request asks for it, and its failure ends the
        // call before any cache access.
        if (bean.isCheckCaptchaImg()) {
            CaptchaVerificationReq cv = new CaptchaVerificationReq();
            cv.setRequestId(bean.getRequestId());
            cv.setCaptchaValue(bean.getCaptchaImage());
            cv.setApplicationId(bean.getApplicationId());
            boolean checkCaptchaImg = captchaService.verificationCaptcha(cv);
            if (!checkCaptchaImg) {
                return Response.createError(ResponseCode.CAPTCHA_IMAGGE_CHECK_FAIL.getMsg(),
                        ResponseCode.CAPTCHA_IMAGGE_CHECK_FAIL.getCode());
            }
        }
        String smsCaptcha;
        // The send-interval key is built as phone_tenantNo_applicationId after
        // SMS_CAPTCHA_SEND_INTERVAL_KEY. It is not written in this method; the config is only told
        // its name before sendSms, so sendSms is expected to set it.
        try {
            // 判断是否超过发送间隔
            if (cacheFactory.getExpireStringService().containsKey(RedisConstant.SMS_CAPTCHA_SEND_INTERVAL_KEY
                    + bean.getPhone() + "_" + bean.getTenantNo() + "_" + bean.getApplicationId())) {
                return Response.createError(ResponseCode.SMS_CAPTCHA_INTERVAL_FAIL.getMsg(),
                        ResponseCode.SMS_CAPTCHA_INTERVAL_FAIL.getCode());
            }

            // The total-limit key name is set on the config before checkSmsSendLimit, which checks
            // the phone against that limit.
            smsConfig.setTotalLimitKey(RedisConstant.SMS_CAPTCHA_SEND_TOTAL_KEY);
            smsService.checkSmsSendLimit(bean.getPhone(), smsConfig);
            // 验证用户是否存在
            Response ret = null;
            // A null userType is treated as EIAM, so by default a code is only sent to a phone
            // that belongs to an enabled EIAM user.
            if (bean.getUserType() == null || UserTypeEnum.EIAM.getCode() == bean.getUserType()) {
                // 员工登录 EIAM账号
                ret = checkUserByPhone(bean);
            } else {
                // 客户登录 CIAM账号
                ret = checkCiamUserByPhone(bean);
            }

            if (!ret.isSuccess()) {
                return ret;
            }
            // A six-digit code, overwriting any code still stored for the same phone, tenant and
            // application.
            smsCaptcha = CuscRandomUtils.randomNumeric(6);
            // 存短信验证码
            int captchaExpire = RedisConstant.SMS_CAPTCHA_EXPIRE;
            // A captchaExpire in the request overrides the default SMS_CAPTCHA_EXPIRE, in the time
            // unit the cache's setExpireValue uses.
            if (bean.getCaptchaExpire() != null) {
                captchaExpire = bean.getCaptchaExpire();
            }
            // The code is stored before the SMS is sent, so if sending fails the stored code stays
            // until it expires.
            cacheFactory.getExpireStringService()
                    .setExpireValue(
                            RedisConstant.SMS_CAPTCHA_KEY + bean.getPhone() + "_" + bean.getTenantNo()
                                    + "_" + bean.getApplicationId(),
                            smsCaptcha, captchaExpire);
        } catch (CacheException e) {
            log.error("sendSmsCaptcha 存放reids失败：", e);
            return Response.createError(ResponseCode.SMS_CREATE_CAPTCHA_FAIL.getMsg(),
                    ResponseCode.SMS_CREATE_CAPTCHA_FAIL.getCode());
        }

        // Outside the try, so cache errors inside sendSms are not caught as CacheException here.
        smsConfig.setIntervalLimitKey(RedisConstant.SMS_CAPTCHA_SEND_INTERVAL_KEY);
        SmsResponseDTO ret = smsService.sendSms(bean.getPhone(), smsCaptcha, smsConfig);
        // A null response from sendSms is the only send failure checked here.
        if (ret == null) {
            return Response.createError(ResponseCode.SMS_CAPTCHA_SEND_FAIL.getMsg(),
                    ResponseCode.SMS_CAPTCHA_SEND_FAIL.getCode());
        }
        return Response.createSuccess(true);
    }

    /**
     * Same steps as sendSmsCaptcha, except that a loginType of "allow" lets the code be sent even
     * when the user check fails.
     */
    @Override
    public Response<Boolean> sendSmsCaptchaNew(MobileLoginReq bean) {
        ApplicationDTO appBean = appConfigService.getAppConfigByCode(bean.getApplicationId());
        SmsSendConfig smsConfig = bean.getSmsSendConfig();
        smsService.convertToSmsConfig(appBean, smsConfig);
        smsConfig.setAppId(bean.getApplicationId());
        smsConfig.setTenantNo(bean.getTenantNo());
        if (bean.isCheckCaptchaImg()) {
            CaptchaVerificationReq cv = new CaptchaVerificationReq();
            cv.setRequestId(bean.getRequestId());
            cv.setCaptchaValue(bean.getCaptchaImage());
            cv.setApplicationId(bean.getApplicationId());
            boolean checkCaptchaImg = captchaService.verificationCaptcha(cv);
            if (!checkCaptchaImg) {
                return Response.createError(ResponseCode.CAPTCHA_IMAGGE_CHECK_FAIL.getMsg(),
                        ResponseCode.CAPTCHA_IMAGGE_CHECK_FAIL.getCode());
            }
        }
        String smsCaptcha;
        try {
            // 判断是否超过发送间隔
            if (cacheFactory.getExpireStringService().containsKey(RedisConstant.SMS_CAPTCHA_SEND_INTERVAL_KEY
                    + bean.getPhone() + "_" + bean.getTenantNo() + "_" + bean.getApplicationId())) {
                return Response.createError(ResponseCode.SMS_CAPTCHA_INTERVAL_FAIL.getMsg(),
                        ResponseCode.SMS_CAPTCHA_INTERVAL_FAIL.getCode());
            }
            smsConfig.setTotalLimitKey(RedisConstant.SMS_CAPTCHA_SEND_TOTAL_KEY);
            smsService.checkSmsSendLimit(bean.getPhone(), smsConfig);
            // 验证用户是否存在
            Response ret = null;
            if (bean.getUserType() == null || UserTypeEnum.EIAM.getCode() == bean.getUserType()) {
                // 员工登录 EIAM账号
                ret = checkUserByPhone(bean);
            } else {
                // 客户登录 CIAM账号
                ret = checkCiamUserByPhone(bean);
            }
            //loginType 为 allow 时,用户校验不通过也继续发送验证码
            if(!ret.isSuccess() && !StringUtils.isEmpty(bean.getLoginType()) && "allow".equals(bean.getLoginType())){
                // Turns the lookup's error into success, so with loginType "allow" a code goes to
                // a phone with no user or a disabled user. A later ciamMobileLoginXP or
                // userLoginAdd can then create the user.
                ret.setSuccess(true);
            }
            if (!ret.isSuccess() ) {
                return ret;
            }
            // From here on the steps match sendSmsCaptcha: six-digit code, optional expiry
            // override, cache write, then the send.
            smsCaptcha = CuscRandomUtils.randomNumeric(6);
            // 存短信验证码
            int captchaExpire = RedisConstant.SMS_CAPTCHA_EXPIRE;
            if (bean.getCaptchaExpire() != null) {
                captchaExpire = bean.getCaptchaExpire();
            }
            cacheFactory.getExpireStringService()
                    .setExpireValue(
                            RedisConstant.SMS_CAPTCHA_KEY + bean.getPhone() + "_" + bean.getTenantNo()
                                    + "_" + bean.getApplicationId(),
                            smsCaptcha, captchaExpire);
        } catch (CacheException e) {
            log.error("sendSmsCaptcha 存放reids失败：", e);
            return Response.createError(ResponseCode.SMS_CREATE_CAPTCHA_FAIL.getMsg(),
                    ResponseCode.SMS_CREATE_CAPTCHA_FAIL.getCode());
        }
        smsConfig.setIntervalLimitKey(RedisConstant.SMS_CAPTCHA_SEND_INTERVAL_KEY);
        // The send result is only tested for null, as in sendSmsCaptcha.
        if (smsService.sendSms(bean.getPhone(), smsCaptcha, smsConfig) == null) {
            return Response.createError(ResponseCode.SMS_CAPTCHA_SEND_FAIL.getMsg(),
                    ResponseCode.SMS_CAPTCHA_SEND_FAIL.getCode());
        }
        return Response.createSuccess(true);
    }


    /**
     * @Description: 手机号验证用户
     */
    private Response<UserDTO> checkUserByPhone(MobileLoginReq bean) {
        // The EIAM lookup uses phone, tenant and application.
        UserDTO user = new UserDTO();
        user.setPhone(bean.getPhone());
        user.setTenantNo(bean.getTenantNo());
        user.setApplicationId(bean.getApplicationId());
        // 验证用户是否存在
        UserDTO userResp = userClient.getUser(user);
        // A returned user with an empty phone is treated as not found, giving LOGIN_NAME_INVALID.
        if (userResp == null || CuscStringUtils.isEmpty(userResp.getPhone())) {
            return Response.createError(ResponseCode.LOGIN_NAME_INVALID.getMsg(), ResponseCode.LOGIN_NAME_INVALID.getCode());
        }
        if (CommonStatusEnum.ENABLE.getCode() != userResp.getStatus()) {
            return Response.createError(ResponseCode.LOGIN_NAME_STOP.getMsg(), ResponseCode.LOGIN_NAME_STOP.getCode());
        }
        return Response.createSuccess(userResp);
    }

    /**
     * The CIAM lookup uses phone and tenant only.
     */
    private Response<CiamUserDTO> checkCiamUserByPhone(MobileLoginReq bean){
        CiamUserDTO ciamUser = new CiamUserDTO();
        ciamUser.setPhoneNum(bean.getPhone());
        ciamUser.setTenantNo(bean.getTenantNo());
        CiamUserDTO userResp = ciamUserClient.getUserByPhoneTenantNo(ciamUser);
        // Returns LOGIN_PHONE_INVALID, a different code from the EIAM lookup, and userLoginAdd
        // relies on that to tell a missing user from a disabled one.
        if (userResp == null || CuscStringUtils.isEmpty(userResp.getPhoneNum())) {
            return Response.createError(ResponseCode.LOGIN_PHONE_INVALID.getMsg(), ResponseCode.LOGIN_PHONE_INVALID.getCode());
        }
        if (CommonStatusEnum.ENABLE.getCode() != userResp.getStatus()) {
            return Response.createError(ResponseCode.LOGIN_NAME_STOP.getMsg(), ResponseCode.LOGIN_NAME_STOP.getCode());
        }
        return Response.createSuccess(userResp);
    }

    /**
     * @Description: 用户名验证用户
     */
    private Response<UserDTO> checkUserByUserName(UserNameLoginReq bean) {
        // Lookup by user name, tenant and application. Unlike the phone lookups, any non-null
        // result counts as found.
        UserDTO user = new UserDTO();
        user.setUserName(bean.getUserName());
        user.setTenantNo(bean.getTenantNo());
        user.setApplicationId(bean.getApplicationId());
        // 验证用户是否存在
        UserDTO userResp = userClient.getUser(user);
        if (userResp == null) {
            return Response.createError(ResponseCode.LOGIN_NAME_INVALID.getMsg(), ResponseCode.LOGIN_NAME_INVALID.getCode());
        }
        if (CommonStatusEnum.ENABLE.getCode() != userResp.getStatus()) {
            return Response.createError(ResponseCode.LOGIN_NAME_STOP.getMsg(), ResponseCode.LOGIN_NAME_STOP.getCode());
        }
        return Response.createSuccess(userResp);
    }

    /**
     * @Description: 密码失败计算
     */
    private void checkPwdFailCount(UserNameLoginReq bean, ApplicationDTO appDTO) {
        // Counting is off unless all three settings are set and positive: lock count, counting
        // window and lock time.
        if (appDTO.getPwsErrorLockNum() == null || appDTO.getPwsErrorLockNum() <= 0 || appDTO.getPwsErrorLockTerm() == null
                || appDTO.getPwsErrorLockTerm() <= 0 || appDTO.getPwsErrorLockTime() == null || appDTO.getPwsErrorLockTime() <= 0) {
            return;
        }
        try {
            // The failure count lives under USERNAME_PASSWORD_FAIL_COUNT_KEY +
            // userName_tenantNo_applicationId.
            Integer failCount = cacheFactory.getExpireStringService()
                    .getValue(RedisConstant.USERNAME_PASSWORD_FAIL_COUNT_KEY + bean.getUserName() + "_"
                            + bean.getTenantNo() + "_" + bean.getApplicationId(), Integer.class);
            int expireTime;
            // A first failure starts a new window that lasts PwsErrorLockTerm.
            if (failCount == null || failCount == 0) {
                failCount = 1;
                expireTime = appDTO.getPwsErrorLockTerm();
            } else {
                failCount++;
                // Later failures keep the key's remaining time instead of restarting the window.
                // With term 300, a failure at 0 stores 1 for 300, and a failure at 100 stores 2
                // with the remaining ~200, so all the failures must fall within one window of 300.
                expireTime = cacheFactory.getExpireStringService().getKeyExpireTime(
                        RedisConstant.USERNAME_PASSWORD_FAIL_COUNT_KEY + bean.getUserName() + "_" + bean.getTenantNo()
                                + "_" + bean.getApplicationId()).intValue();
            }
            //保存失败次数
            cacheFactory.getExpireStringService()
                    .setExpireValue(
                            RedisConstant.USERNAME_PASSWORD_FAIL_COUNT_KEY + bean.getUserName() + "_" + bean.getTenantNo()
                                    + "_" + bean.getApplicationId(),
                            failCount, expireTime);
            // With lock count 3, the third failure in a window writes the lock key for
            // PwsErrorLockTime. checkUserNameLock then refuses every login for that name until the
            // key expires, whatever the count key does in the meantime.
            if (failCount >= appDTO.getPwsErrorLockNum()) {
                //设置锁定时间
                cacheFactory.getExpireStringService()
                        .setExpireValue(
                                RedisConstant.USERNAME_LOCK_KEY + bean.getUserName() + "_" + bean.getTenantNo()
                                        + "_" + bean.getApplicationId(),
                                failCount, appDTO.getPwsErrorLockTime());
            }
        } catch (CacheException e) {
            // A cache error only logs, so the failed login still returns its own error and this
            // failure is not counted.
            log.error("保存密码失败次数至redis异常：", e);
        }
    }

    /**
     * @Description: 锁定检查
     */
    private void checkUserNameLock(UserNameLoginReq bean) {
        // Stays false if the cache cannot be read, so a cache error lets the login go on as if the
        // name were not locked.
        boolean isLock = false;
        try {
            //是否被锁定
            isLock = cacheFactory.getExpireStringService().containsKey(
                    RedisConstant.USERNAME_LOCK_KEY + bean.getUserName() + "_" + bean.getTenantNo() + "_"
                            + bean.getApplicationId());
        } catch (CacheException e) {
            log.error("检查密码失败次数访问redis异常：", e);
        }
        // Only the lock key is checked here; the failure count by itself never blocks a login.
        if (isLock) {
            throw new CuscUserException(ResponseCode.USER_NAME_PWD_FAIL_LOCK.getCode(),
                    ResponseCode.USER_NAME_PWD_FAIL_LOCK.getMsg());
        }
    }
}
