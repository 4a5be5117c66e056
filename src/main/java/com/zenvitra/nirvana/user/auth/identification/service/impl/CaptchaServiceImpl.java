/*
 * Generates image captchas and checks answers, with a shared expiring cache as the only state
 * between the two calls. generateCaptcha stores the lowercased code under a key built from a fresh
 * request id and the application id, then returns that id together with the Base64 image.
 * verificationCaptcha rebuilds the same key from the caller's request id and application id, reads
 * and deletes the entry, and compares it with the answer. A cache failure in either method becomes
 * a CuscUserException carrying the REDIS_OPT_FAIL code.
 */
package com.zenvitra.nirvana.user.auth.identification.service.impl;

import com.cache.CacheFactory;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.user.auth.common.constants.RedisConstant;
import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.auth.identification.dto.CaptchaCreateReq;
import com.zenvitra.nirvana.user.auth.identification.dto.CaptchaCreateResp;
import com.zenvitra.nirvana.user.auth.identification.dto.CaptchaVerificationReq;
import com.zenvitra.nirvana.user.auth.identification.service.ICaptchaService;
import com.zenvitra.nirvana.user.exception.CuscUserException;
import com.wf.captcha.SpecCaptcha;
import com.wf.captcha.base.Captcha;

import java.awt.FontFormatException;
import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CaptchaServiceImpl implements ICaptchaService {
    private static final Logger log = LoggerFactory.getLogger(CaptchaServiceImpl.class);

    /**
     * Lifetime passed to setExpireValue for each stored code; once it lapses, the lookup in
     * verificationCaptcha finds nothing and the answer is rejected.
     */
    private static final int CAPTCHA_EXPIRE_TIME = 10800;

    @Autowired
    private CacheFactory cacheFactory;

    @Override
    public CaptchaCreateResp generateCaptcha(CaptchaCreateReq bean) {
        CaptchaCreateResp ret = new CaptchaCreateResp();
        ret.setRequestId(UUID.randomUUID().toString());

        SpecCaptcha captcha = new SpecCaptcha(bean.getCaptchaWidth(), bean.getCaptchaHeight(), bean.getCaptchaLength());
        // 设置字符类型
        captcha.setCharType(bean.getCaptchaType().getCode());
        // The code is stored lowercased because verificationCaptcha lowercases the user input
        // before comparing; e.g. an image showing "aB3x" stores "ab3x", and an answer of "AB3X" is
        // accepted.
        String code = captcha.text().toLowerCase();
        try {
            // This key format must stay identical to the one rebuilt in verificationCaptcha, or no
            // answer can ever match.
            cacheFactory.getExpireStringService().setExpireValue(
                    RedisConstant.IMAGE_CAPTCHA_KEY + ret.getRequestId()+ "_" + bean.getApplicationId()
                    , code, CAPTCHA_EXPIRE_TIME
            );
        } catch (CacheException e) {
            log.error("generateCaptcha 请求reids失败 ：",e);
            throw new CuscUserException(ResponseCode.REDIS_OPT_FAIL.getCode() + "", ResponseCode.REDIS_OPT_FAIL.getMsg());
        }
        // A font failure is only logged; the image is still rendered with whatever font the
        // captcha already had.
        try {
            // 设置字体
            captcha.setFont(Captcha.FONT_2);
        } catch (IOException e) {
            log.error("generateCaptcha IOException 设置字体失败 ：",e);
        } catch (FontFormatException e) {
            log.error("generateCaptcha FontFormatException 设置字体失败 ：",e);
        }
        ret.setCaptchaImg(captcha.toBase64());
        return ret;
    }

    @Override
    public boolean verificationCaptcha(CaptchaVerificationReq bean) {
        String redisCode;
        try {
            String imageCaptchaKey = RedisConstant.IMAGE_CAPTCHA_KEY + bean.getRequestId()+ "_" + bean.getApplicationId();
            redisCode = cacheFactory.getExpireStringService().getValue(
                    imageCaptchaKey, String.class
            );
            // The entry is deleted before the comparison, so each request id allows exactly one
            // attempt, right or wrong.
            cacheFactory.getExpireStringService().delete(imageCaptchaKey);
        } catch (CacheException e) {
            log.error("verificationCaptcha 请求reids失败 ：",e);
            throw new CuscUserException(ResponseCode.REDIS_OPT_FAIL.getCode() + "", ResponseCode.REDIS_OPT_FAIL.getMsg());
        }
        // A missing or expired entry leaves redisCode null, and equals then returns false.
        if (bean.getCaptchaValue().toLowerCase().equals(redisCode)) {
            return true;
        } else {
            log.info("verificationCaptcha false . param requestId:{} , input code:{} , redis code:{} "
                    ,bean.getRequestId(),bean.getCaptchaValue(),redisCode);
        }
        return false;
    }
}
