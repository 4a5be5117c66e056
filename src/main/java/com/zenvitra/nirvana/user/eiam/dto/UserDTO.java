/*
 * Holds one employee user's fields; Lombok's @Data generates the accessors, equals, hashCode and
 * toString.
 */
package com.zenvitra.nirvana.user.eiam.dto;

import lombok.Data;

/**
 * 员工用户
 */
@Data
public class UserDTO {
    private String uuid;

    private String userName;

    private String phone;

    private String password;

    private Integer status;

    private String tenantNo;

    private String applicationId;
}
