package com.zenvitra.nirvana.user.auth.identification.service;

import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.auth.identification.dto.MobileLoginReq;
import com.zenvitra.nirvana.user.auth.identification.dto.Oauth2Token;
import com.zenvitra.nirvana.user.auth.identification.dto.UserNameLoginReq;

/**
 * 登录服务
 */
public interface ILoginService {

    /**
     * 员工手机号登录
     */
    Response<Oauth2Token> mobileLogin(MobileLoginReq bean);

    /**
     * 客户手机号登录
     */
    Response<Oauth2Token> ciamMobileLogin(MobileLoginReq bean);

    /**
     * 客户手机号登录，用户不存在时新增
     */
    Response<Oauth2Token> ciamMobileLoginXP(MobileLoginReq bean);

    /**
     * 客户手机号登录，用户不存在时注册
     */
    Response<Oauth2Token> userLoginAdd(MobileLoginReq bean);

    /**
     * 短信验证码校验
     */
    Response<Boolean> checkSmsCaptcha(MobileLoginReq bean);

    /**
     * 用户名密码登录
     */
    Response<Oauth2Token> userNameLogin(UserNameLoginReq bean);

    /**
     * 发送短信验证码
     */
    Response<Boolean> sendSmsCaptcha(MobileLoginReq bean);

    /**
     * 发送短信验证码，loginType为allow时不校验用户
     */
    Response<Boolean> sendSmsCaptchaNew(MobileLoginReq bean);
}
