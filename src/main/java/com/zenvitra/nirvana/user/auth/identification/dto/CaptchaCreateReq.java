/*
 * Request to generate an image captcha. Fields left unset fall back to 130 by 48 pixels, four
 * characters and mixed letters and digits.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import com.zenvitra.nirvana.user.auth.common.constants.CaptchaTypeEnum;

import lombok.Data;

/**
 * 图形验证码生成请求
 */
@Data
public class CaptchaCreateReq {
    private int captchaWidth = 130;

    private int captchaHeight = 48;

    private int captchaLength = 4;

    private CaptchaTypeEnum captchaType = CaptchaTypeEnum.DEFAULT;

    private String applicationId;
}
