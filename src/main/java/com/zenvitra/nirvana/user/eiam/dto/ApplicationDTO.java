/*
 * Per-application settings read from eiam_application by code. They cover token lifetimes and
 * renewal time, the device login flag, SMS limits and platform settings, and password error lock
 * settings.
 */
package com.zenvitra.nirvana.user.eiam.dto;

import lombok.Data;

/**
 * 应用配置
 */
@Data
public class ApplicationDTO {
    private String applicationCode;

    private Integer accessTokenTerm;

    private Integer refreshTokenTerm;

    private Integer renewalTokenTime;

    private Integer isDeviceLogin;

    private Integer smsTotalLimit;

    private Integer smsIntervalLimit;

    private String smsPlatformKey;

    private String smsSignatureCode;

    private Integer pwsErrorLockNum;

    private Integer pwsErrorLockTerm;

    private Integer pwsErrorLockTime;
}
