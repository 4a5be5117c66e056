/*
 * Cached data for one refresh token, mirroring the access-token entry but holding the paired
 * access token instead.
 */
package com.zenvitra.nirvana.user.auth.common.dto;

import lombok.Data;

/**
 * refresh_token 缓存内容
 */
@Data
public class RefreshTokenHashDTO {
    private String userId;

    private String access;

    private String scope;

    private String appId;

    private String tenantNo;
}
