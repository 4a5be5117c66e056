/*
 * The logged-in user's id and login name, returned inside Oauth2Token.info.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import lombok.Data;

/**
 * 登录用户信息
 */
@Data
public class UserLoginResp {
    private String userId;

    private String loginName;
}
