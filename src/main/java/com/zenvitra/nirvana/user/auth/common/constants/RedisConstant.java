/*
 * Holds the Redis key names and expiry values used by the auth module for SMS captchas, send
 * intervals and daily send counts, access, refresh and user tokens, image captchas, password
 * failure counts and locks, and URL and role lists. Most key strings end with a colon and become a
 * full key only once an identifier, such as a phone number or captcha id, is appended.
 * URL_WHITE_LIST has no trailing colon and is a complete key on its own. The class holds only
 * compile-time constants and no state.
 */
package com.zenvitra.nirvana.user.auth.common.constants;

/**
 * Redis key常量类
 */
public class RedisConstant {
    
    // ********************** 短信验证码相关 **********************//

    /**
     * 短信验证码
     *
     * 用于短信登录的短信验证码，存储格式：key：{CT:USER:AUTH:SMS:CAPTCHA: + 手机号} value:{短信验证码}
     */
    public static final String SMS_CAPTCHA_KEY = "CT:USER:AUTH:SMS:CAPTCHA:";

    /**
     * 短信验证码的时间间隔（针对同一手机号的）缓存，格式：key:{CT:USER:AUTH:SMS:INTERVAL:CAPTCHA: + 手机号}
     */
    public static final String SMS_CAPTCHA_SEND_INTERVAL_KEY = "CT:USER:AUTH:SMS:INTERVAL:CAPTCHA:";


    /**
     * 短信验证码的Redis过期时间：1800秒
     */
    public static final int SMS_CAPTCHA_EXPIRE = 1800;

    // ********************** 短信发送次数相关 **********************//

    /**
     * 短信发送每天次数限制，存储手机号每天发送的次数.key：CT:USER:AUTH:SMS:DAY:CAPTCHA:手机号
     * value:次数
     */
    public static final String SMS_CAPTCHA_SEND_TOTAL_KEY = "CT:USER:AUTH:SMS:DAY:CAPTCHA:";

    // ********************** access_token缓存key **********************//

    /**
     * accessToken 缓存的key
     */
    public static final String TOKEN_ACCESS_TOKEN_INFO = "CT:USER:AUTH:TOKEN:ACCESS_TOKEN:";

    /**
     * refreshToken 缓存的key
     */
    public static final String TOKEN_REFRESH_TOKEN_INFO = "CT:USER:AUTH:TOKEN:REFRESH_TOKEN:";

    /**
     * 用户token 缓存key
     */
    public static final String TOKEN_USER_TOKEN_INFO = "CT:USER:AUTH:TOKEN:USER:";

    /**
     * Key prefix with no comment of its own; like the other per-entry prefixes it ends with a
     * colon, so an identifier must be appended to form the full key.
     */
    public static final String RANDOM_REQUEST_ID = "CT:USER:AUTH:RANDOM:ID:";

    /**
     * 图形验证码
     *
     * 存储格式：key:{CT:USER:AUTH:CAPTCHA:IMAGE: + captchaId} value:{captcha}
     */
    public static final String IMAGE_CAPTCHA_KEY = "CT:USER:AUTH:CAPTCHA:IMAGE:";

    /**
     * 用户名/密码错误次数缓存key
     */
    public static final String USERNAME_PASSWORD_FAIL_COUNT_KEY = "CT:USER:AUTH:USERNAME:PASSWORD_COUNT:";

    /**
     * 用户锁定缓存key
     */
    public static final String USERNAME_LOCK_KEY = "CT:USER:AUTH:USERNAME:LOCK:";
    

    /**
     * url资源,配置白名单
     */
    public static final String URL_WHITE_LIST = "CT:USER:AUTH:URL:WHITE:LIST";


    /**
     * 角色id与url对应关系key
     */
    public static final String ROLE_URL_LIST = "CT:USER:AUTH:URL:ROLE:";

    /**
     * 用户角色ID缓存
     */
    public static final String USER_ROLE_ID_LIST = "CT:USER:AUTH:USER:ROLE:";

    /**
     * appId与url之间的分隔符
     */
    public static final String APPID_URL_SEPARATOR = "-";

    /**
     * token续期过期时间
     */
    public static final int TOKEN_RENEWAL_EXPIRES_IN = 1800;
    /**
     * 用户登录url缓存
     */
    public static final String USER_URL_LIST = "CT:USER:AUTH:URL:USER:";
}
