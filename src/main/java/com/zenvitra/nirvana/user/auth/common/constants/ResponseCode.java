/*
 * Pairs each response outcome with an integer code and a user-facing message, and controllers turn
 * a constant into an error response by passing its getMsg() and getCode(). Codes fall into ranges:
 * 10xx for general and system failures, 105x for authentication, 11xx for tokens, keys and SMS,
 * and 12xx for login. Several codes share one message: 1007 and 1008 have the same text, and so do
 * 1102, 1103 and 1104. A caller that must tell these cases apart has to compare codes, not
 * messages.
 */
package com.zenvitra.nirvana.user.auth.common.constants;

/**
 * 响应返回码
 */
@SuppressWarnings("javadoc")
public enum ResponseCode {
    /**
     * 数据校验不通过
     */
    INVALID_DATA(1001, "数据校验不通过"),
    /**
     * 服务调用失败
     */
    SYS_BUSY(1002, "服务调用失败"),
    /**
     * 服务不存在
     */
    SERVICE_NOT_FOUND(1003, "服务不存在"),
    /**
     * 第三方服务调用失败
     */
    TP_SYS_BUSY(1004, "第三方服务调用失败"),
    /**
     * 报文格式错误
     */
    JSON_FORMAT_ERROR(1005, "参数格式错误"),

    /**
     * 请求过于频繁
     */
    REQ_TOO_MANY_TIMES(1007, "请求过于频繁，请稍后再试!"),

    /**
     * 请求过于频繁
     */
    NO_DATA_AUTH(1008, "请求过于频繁，请稍后再试!"),
    /**
     * redis操作失败
     */
    REDIS_OPT_FAIL(1009, "redis操作失败，请稍后再试！"),
    /**
     * 请求参数为空
     */
    PARAMETER_NULL(1010, "请求参数不能为空！"),

    /**
     * 鉴权失败：未授权
     */
    UNAUTHORIZED(1050, "鉴权失败：未授权"),
    /**
     * 鉴权失败：无效的令牌或请求
     */
    AUTHENTICATION_FAIL(1051, "鉴权失败：无效的令牌或请求"),

    /**
     * token鉴权不通过
     */
    TOKEN_AUTHENTICATION_FAIL(1052, "token鉴权失败"),


    /**
     * 请求的资源未登记
     */
    RESOURCE_NOT_REPORTED(1053, "请求的资源未登记"),

    /**
     * 鉴权失败：无效的请求或应用未登记
     */
    WHITE_LIST_AUTHENTICATION_FAIL(1055, "鉴权失败：无效的请求或应用未登记"),

    /**
     * token已过期
     */
    TOKEN_INVALID(1101, "token已过期"),

    /**
     * token已踢出
     */
    REPEAT_LOGIN_KICK_OUT(1102, "token已踢出"),

    /**
     * token已踢出
     */
    USER_FROZEN_KICK_OUT(1103, "token已踢出"),

    /**
     * token已踢出
     */
    AUTH_CHANGE_KICK_OUT(1104, "token已踢出"),

    /**
     * clientId无效
     */
    CLIENT_ID_INVALID(1110, "clientId无效"),

    /**
     * AES生成秘钥失败
     */
    AES_SECRET_KEY_FAIL(1111, "AES生成秘钥失败"),
    /**
     * 生成短信验证码失败
     */
    SMS_CREATE_CAPTCHA_FAIL(1112, "生成短信验证码失败"),

    /**
     * 获取短信验证码失败
     */
    SMS_GET_CAPTCHA_FAIL(1113, "获取短信验证码失败"),

    /**
     * 短信验证码无效
     */
    SMS_CAPTCHA_INVALID(1114, "短信验证码无效！"),


    /**
     * 短信验证码获取过频繁
     */
    SMS_CAPTCHA_INTERVAL_FAIL(1115, "短信验证码获取太频繁，请稍后重试！"),

    /**
     * 短信发送失败
     */
    SMS_CAPTCHA_SEND_FAIL(1116, "短信发送失败，请稍后重试！"),

    /**
     * 短信发送失败
     */
    SMS_SEND_ERROR(1117, "短信发送失败，内部错误"),
    /**
     * 短信发送超过当天最大次数
     */
    SMS_TOTAL_LIMIT_OVERRUN(1118, "发送短信超过当天发送的最大限制"),
    /**
     * 短信发送间隔限制时间内重复发送
     */
    SMS_INTERVAL_LIMIT_OVERRUN(1119, "短信发送失败，发送间隔限制时间内重复发送"),

    /**
     * 用户名或密码错误
     */
    LOGIN_USER_NAME_PASSWORD_INVALID(1201, "用户名或密码错误"),

    /**
     * 手机号不能为空
     */
    LOGIN_PHONE_PASSWORD_NOT_NULL(1202, "手机号不能为空"),

    /**
     * 用户账号信息不存在
     */
    LOGIN_NAME_INVALID(1203, "您输入的帐号不存在，请重新输入！"),
    /**
     * 用户账号已停用
     */
    LOGIN_NAME_STOP(1204, "您输入的帐号已被停用，请与管理员联系！"),

    /**
     * 用户名不能为空
     */
    LOGIN_NAME_NOT_NULL(1205, "请输入正确的账号！"),

    /**
     * 生成token失败
     */
    TOEKN_CREATE_FAIL(1206, "token生成失败"),

    /**
     * 退出失败，系统异常
     */
    LOGOUT_FAIL(1207, "退出失败，系统异常！"),

    /**
     * 踢出失败，系统异常
     */
    KICK_OUT_FAIL(1208, "踢出失败，系统异常！"),

    /**
     * 系统异常
     */
    SYSTEM_OPT_FAIL(1209, "系统异常，请与管理员联系！"),
    /**
     * 图形验证码不能为空
     */
    CAPTCHA_IMAGGE_NOT_NULL(1210, "图形验证码不能为空"),
    /**
     * 图形验证码校验失败
     */
    CAPTCHA_IMAGGE_CHECK_FAIL(1211, "图形验证码验证失败"),

    /**
     * 获取短信发送配置失败
     */
    SMS_SEND_CONFIG_NOT_NULL(1212, "短信发送配置不能为空"),
    /**
     * 获取租户认证应用配置失败
     */
    APP_CONFIG_NOT_NULL(1213, "应用配置信息不能为空"),

    /**
     * 请求id对应密钥无效
     */
    REQUEST_ID_SECRET_KEY_INVALID(1214, "请求id对应的密钥无效"),

    /**
     * 应用id和租户编号不能为空
     */
    APPLICATION_TENANT_REQUIRED(1215, "应用id和租户编号不能为空"),

    /**
     * 校验用户名、密码错误次数过多，锁定校验失败
     */
    USER_NAME_PWD_FAIL_LOCK(1216, "账号密码错误次数过多，账号已锁定，请稍后再试！"),
    /**
     * 手机号不存在
     */
    LOGIN_PHONE_INVALID(1217, "您输入的手机号不存在，请重新输入！");

    /**
     * Stored as a boxed Integer. All codes here lie above 127, outside the Integer cache, so
     * compare them with equals(); == against an Integer built elsewhere can be false even when the
     * values match.
     */
    private Integer code;
    /**
     * The user-facing message text; some constants share the same message, so it does not identify
     * a single outcome.
     */
    private String msg;

    /**
     * Enum constructors are always private; each int literal in the constant list is autoboxed
     * into the code field here.
     */
    private ResponseCode(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns the same Integer object for every call on a given constant.
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Each enum constant is a single instance shared across the JVM, so changing its code here
     * changes it for every caller that uses the constant afterwards.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Like setCode, this changes the message of a shared constant for every later caller in the
     * JVM.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

}
