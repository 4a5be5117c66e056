/*
 * Maps a row of eiam_user: an auto id, uuid, login name, phone, password value, status, tenant and
 * soft-delete flag. UserDao's inherited BaseMapper methods read and write it.
 */
package com.zenvitra.nirvana.user.eiam.dao.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 员工用户表 eiam_user
 */
@Data
@TableName("eiam_user")
public class UserPO {
    @TableId(type = IdType.AUTO)
    private Long id;

    private String uuid;

    private String userName;

    private String phone;

    private String password;

    private Integer status;

    private String tenantNo;

    private Integer isDelete;
}
