/*
 * Generated captcha: the request id to verify against later, and the image.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import lombok.Data;

/**
 * 图形验证码生成结果
 */
@Data
public class CaptchaCreateResp {
    private String requestId;

    private String captchaImg;
}
