/*
 * Maps each captcha character set to the matching easy-captcha type constant, so a request's enum
 * choice reaches the library as its int code.
 */
package com.zenvitra.nirvana.user.auth.common.constants;

import com.wf.captcha.base.Captcha;

/**
 * 图形验证码字符类型（与 easy-captcha 的字符类型一致）
 */
public enum CaptchaTypeEnum {
    /**
     * 字母数字混合
     */
    DEFAULT(Captcha.TYPE_DEFAULT),
    /**
     * 纯数字
     */
    ONLY_NUMBER(Captcha.TYPE_ONLY_NUMBER),
    /**
     * 纯字母
     */
    ONLY_CHAR(Captcha.TYPE_ONLY_CHAR),
    /**
     * 纯大写字母
     */
    ONLY_UPPER(Captcha.TYPE_ONLY_UPPER),
    /**
     * 纯小写字母
     */
    ONLY_LOWER(Captcha.TYPE_ONLY_LOWER),
    /**
     * 数字大写字母
     */
    NUM_AND_UPPER(Captcha.TYPE_NUM_AND_UPPER);

    /**
     * Holds the Captcha.TYPE_* value that the library expects. This is what getCode returns, and
     * it is not the enum's ordinal().
     */
    private final int code;

    CaptchaTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
