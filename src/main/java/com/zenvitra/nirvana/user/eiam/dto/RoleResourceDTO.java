/*
 * Assigns a list of resource uuids to one role within a tenant and application, recorded with its
 * creator.
 */
package com.zenvitra.nirvana.user.eiam.dto;

import java.util.List;

import lombok.Data;

/**
 * 角色资源关系
 */
@Data
public class RoleResourceDTO {
    private String roleId;

    private List<String> resourceUuidList;

    private String tenantNo;

    private String applicationId;

    private String creator;
}
