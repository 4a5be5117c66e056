/*
 * Service-level copy of a ciam_user row. Its property names match CiamUserPO, so
 * BeanUtils.copyProperties fills every field.
 */
package com.zenvitra.nirvana.user.ciam.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 客户用户
 */
@Data
public class CiamUserDTO {
    private Long id;

    private String uuid;

    private String phoneNum;

    private String tenantNo;

    private Integer status;

    private Integer del2;

    private LocalDateTime updateTime;
}
