/*
 * Maps a row of eiam_role: an auto id and uuid, the soft-delete flag, audit times and users, and
 * the role's scene, type, code, name, parent, application, tenant, status and display order. The
 * property names match RoleDTO, so RoleConverter maps them by name.
 */
package com.zenvitra.nirvana.user.eiam.dao.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 角色表 eiam_role
 */
@Data
@TableName("eiam_role")
public class RolePO {
    /**
     * The database assigns id on insert.
     */
    @TableId(type = IdType.AUTO)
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
}
