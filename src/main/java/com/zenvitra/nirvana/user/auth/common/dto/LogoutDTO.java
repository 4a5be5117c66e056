/*
 * Logout request carrying only the access token to end.
 */
package com.zenvitra.nirvana.user.auth.common.dto;

import lombok.Data;

/**
 * 退出登录请求
 */
@Data
public class LogoutDTO {
    private String accessToken;
}
