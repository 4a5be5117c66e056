/*
 * One token pair belonging to a user, with the application it was issued for.
 */
package com.zenvitra.nirvana.user.auth.common.dto;

import lombok.Data;

/**
 * 用户token列表项
 */
@Data
public class UserTokenListDTO {
    private String access;

    private String refresh;

    private String appId;
}
