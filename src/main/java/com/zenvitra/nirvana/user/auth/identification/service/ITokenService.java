package com.zenvitra.nirvana.user.auth.identification.service;

import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.auth.common.dto.LogoutDTO;
import com.zenvitra.nirvana.user.auth.identification.dto.MobileLoginReq;
import com.zenvitra.nirvana.user.auth.identification.dto.Oauth2Token;
import com.zenvitra.nirvana.user.auth.identification.dto.UserNameLoginReq;
import com.zenvitra.nirvana.user.eiam.dto.UserDTO;

/**
 * token 服务
 */
public interface ITokenService {

    /**
     * 手机号登录创建token
     */
    Response<Oauth2Token> createOauth2TokenByMobile(MobileLoginReq bean, UserDTO user);

    /**
     * 手机号登录创建token（XP）
     */
    Response<Oauth2Token> createOauth2TokenByMobileXP(MobileLoginReq bean, UserDTO user);

    /**
     * 用户名登录创建token
     */
    Response<Oauth2Token> createOauth2TokenByUserName(UserNameLoginReq bean, UserDTO user);

    /**
     * 退出登录
     */
    Response logout(LogoutDTO logoutDTO);

    /**
     * 踢出用户在应用下的登录
     */
    Response kickOutByUserId(String userId, String tenantNo, String appId);

    /**
     * token 续期
     */
    Response tokenRenewal(String accessToken, String appId);
}
