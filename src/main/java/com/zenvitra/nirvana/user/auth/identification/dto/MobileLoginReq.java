/*
 * Shared request for phone login and for sending SMS codes. It carries the phone, SMS code,
 * application, tenant and user type, the image-captcha fields with their check flag, and the SMS
 * send settings.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import lombok.Data;

/**
 * 手机号登录/发送短信验证码请求
 */
@Data
public class MobileLoginReq {
    private String phone;

    private String captcha;

    private String applicationId;

    private String tenantNo;

    private Integer userType;

    private SmsSendConfig smsSendConfig;

    private boolean checkCaptchaImg;

    private String requestId;

    private String captchaImage;

    private Integer captchaExpire;

    private String loginType;
}
