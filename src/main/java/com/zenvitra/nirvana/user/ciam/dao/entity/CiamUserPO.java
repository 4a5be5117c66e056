/*
 * Maps a row of ciam_user: an auto-increment id, uuid, phone, tenant and status, the del2 flag,
 * and the update time read from column u_time2. CiamUserServiceImpl compares del2 with
 * CommonDeleteEnum codes.
 */
package com.zenvitra.nirvana.user.ciam.dao.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 客户用户表 ciam_user
 */
@Data
@TableName("ciam_user")
public class CiamUserPO {
    /**
     * With IdType.AUTO, the database assigns id on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String uuid;

    private String phoneNum;

    private String tenantNo;

    private Integer status;

    /** 删除标识 */
    private Integer del2;

    /** 更新时间 */
    @TableField("u_time2")
    private LocalDateTime updateTime;
}
