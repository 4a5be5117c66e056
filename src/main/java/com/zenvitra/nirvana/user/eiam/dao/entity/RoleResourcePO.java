/*
 * Maps a row of eiam_role_resource, linking one role uuid to one resource uuid within a tenant and
 * application. RoleResourceDao's url query joins on roleId, resourceId, tenantNo and isDelete.
 */
package com.zenvitra.nirvana.user.eiam.dao.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 角色-资源关系表 eiam_role_resource
 */
@Data
@TableName("eiam_role_resource")
public class RoleResourcePO {
    @TableId(type = IdType.AUTO)
    private Long id;

    private String roleId;

    private String resourceId;

    private String tenantNo;

    private String applicationId;

    private String creator;

    private Integer isDelete;
}
