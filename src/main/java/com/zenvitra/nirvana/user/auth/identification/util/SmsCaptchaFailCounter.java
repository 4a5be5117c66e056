/*
 * Counts wrong SMS code entries in the cache. When the count reaches the limit, it deletes both
 * the stored code key and its counter in one call.
 */
package com.zenvitra.nirvana.user.auth.identification.util;

import com.cache.CacheFactory;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.user.auth.common.constants.RedisConstant;

/**
 * 短信验证码错误计数
 */
public class SmsCaptchaFailCounter {

    /** 同一短信验证码允许输错的次数 */
    private static final int SMS_CAPTCHA_FAIL_LIMIT = 5;

    private SmsCaptchaFailCounter() {
    }

    /**
     * 记一次验证码输错，错误达到上限时作废验证码
     */
    public static void countFail(CacheFactory cacheFactory, String phone, String tenantNo, String appId,
                                 String smsCaptcha) throws CacheException {
        String captchaKey = RedisConstant.SMS_CAPTCHA_KEY + phone + "_" + tenantNo + "_" + appId;
        // The counter key combines phone, tenant, app and the submitted code under its own fixed
        // prefix, apart from the SMS_CAPTCHA_KEY entry it guards.
        String failKey = "CT:USER:AUTH:SMS:CAPTCHA_FAIL:" + phone + "_" + tenantNo + "_" + appId + "_" + smsCaptcha;
        Integer failCount = cacheFactory.getExpireStringService().getValue(failKey, Integer.class);
        // A missing counter counts as the first failure: null becomes 1, and a stored 3 becomes 4.
        failCount = failCount == null ? 1 : failCount + 1;
        // With the limit of 5, the fifth failure deletes the code and the counter instead of
        // storing 5.
        if (failCount >= SMS_CAPTCHA_FAIL_LIMIT) {
            cacheFactory.getExpireStringService().delete(captchaKey, failKey);
            return;
        }
        // The counter is stored with the expiry reported for the code key, so it lasts as long as
        // the code it counts against.
        cacheFactory.getExpireStringService().setExpireValue(failKey, failCount,
                cacheFactory.getExpireStringService().getKeyExpireTime(captchaKey).intValue());
    }
}
