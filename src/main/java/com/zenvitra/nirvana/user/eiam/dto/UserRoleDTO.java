/*
 * Lombok @Data query parameters naming one user within a tenant and application.
 */
package com.zenvitra.nirvana.user.eiam.dto;

import lombok.Data;

/**
 * 用户角色关系查询
 */
@Data
public class UserRoleDTO {
    private String userId;

    private String tenantNo;

    private String applicationId;
}
