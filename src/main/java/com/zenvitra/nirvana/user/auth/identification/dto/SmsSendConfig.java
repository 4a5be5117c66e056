/*
 * SMS send settings: the total and interval limits, platform key and signature, the owning app and
 * tenant, and the keys for the total and interval limits.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import lombok.Data;

/**
 * 短信发送配置
 */
@Data
public class SmsSendConfig {
    private Integer smsTotalLimit;

    private Integer smsIntervalLimit;

    private String smsPlatformKey;

    private String smsSignatureCode;

    private String appId;

    private String tenantNo;

    private String totalLimitKey;

    private String intervalLimitKey;
}
