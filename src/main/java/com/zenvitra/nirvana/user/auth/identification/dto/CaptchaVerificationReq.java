/*
 * Captcha check request: the request id from generation, the typed value and the application.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import lombok.Data;

/**
 * 图形验证码校验请求
 */
@Data
public class CaptchaVerificationReq {
    private String requestId;

    private String captchaValue;

    private String applicationId;
}
