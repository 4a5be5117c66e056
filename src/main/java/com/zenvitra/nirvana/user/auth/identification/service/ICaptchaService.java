/*
 * Contract for issuing an image captcha tied to a request id and checking a user's answer against
 * it; implementations pair each generated code with the returned id, and verification ignores
 * letter case.
 */
package com.zenvitra.nirvana.user.auth.identification.service;

import com.zenvitra.nirvana.user.auth.identification.dto.CaptchaCreateReq;
import com.zenvitra.nirvana.user.auth.identification.dto.CaptchaCreateResp;
import com.zenvitra.nirvana.user.auth.identification.dto.CaptchaVerificationReq;

public interface ICaptchaService {

    /**
     * 获取一个验证码
     *
     * @param createBean
     * @return
     */
    public CaptchaCreateResp generateCaptcha(CaptchaCreateReq createBean);

    /**
     * 校验用户输入是否正确 大小写不敏感
     * @param verifBean
     * @return
     */
    public boolean verificationCaptcha(CaptchaVerificationReq verifBean);
}
