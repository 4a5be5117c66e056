package com.zenvitra.nirvana.user.eiam.dto;

import lombok.Data;

/**
 * 用户资源url请求
 */
@Data
public class EiamUrlDTO {
    private String userId;

    private String applicationId;

    private String tenantNo;
}
