/*
 * Username and password login request with its application, tenant and a request id.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import lombok.Data;

/**
 * 用户名密码登录请求
 */
@Data
public class UserNameLoginReq {
    private String userName;

    private String password;

    private String applicationId;

    private String tenantNo;

    private String requestId;
}
