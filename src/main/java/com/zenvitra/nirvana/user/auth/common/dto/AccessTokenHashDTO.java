/*
 * Cached data for one access token: its owner, the paired refresh token, scope, application and
 * tenant.
 */
package com.zenvitra.nirvana.user.auth.common.dto;

import lombok.Data;

/**
 * access_token 缓存内容
 */
@Data
public class AccessTokenHashDTO {
    private String userId;

    private String refresh;

    private String scope;

    private String appId;

    private String tenantNo;
}
