/*
 * Role data passed between layers. It holds every RolePO column, plus request-only fields for bulk
 * resource and role uuids, a position id and user id, and paging.
 */
package com.zenvitra.nirvana.user.eiam.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 角色
 */
@Data
public class RoleDTO {
    private Long id;

    private String uuid;

    private Integer isDelete;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    private String creator;

    private String operator;

    private Integer roleScene;

    private Integer roleType;

    private String roleCode;

    private String roleName;

    private String description;

    private String parentId;

    private String applicationId;

    private String tenantNo;

    private Integer status;

    private Integer displaySort;

    /** 资源uuid列表 */
    private List<String> resourceUuidList;

    /** 角色uuid列表 */
    private List<String> uuidList;

    /** 岗位id */
    private String positionId;

    /** 用户id */
    private String userId;

    /**
     * Paging defaults to page 1 with 10 rows when a request omits it. RoleConverter leaves these
     * fields alone because RolePO has no such properties.
     */
    private Integer currPage = 1;

    private Integer pageSize = 10;
}
