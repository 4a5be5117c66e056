/*
 * Reduced role view with id, uuid, code, name, type, status and application, leaving out the audit
 * and tenant fields.
 */
package com.zenvitra.nirvana.user.eiam.dto;

import lombok.Data;

/**
 * 角色简要信息
 */
@Data
public class RoleSimpleDTO {
    private Long id;

    private String uuid;

    private String roleCode;

    private String roleName;

    private Integer roleType;

    private Integer status;

    private String applicationId;
}
