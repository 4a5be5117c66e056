package com.zenvitra.nirvana.user.auth.common.constants;

/**
 * 用户类型
 */
public enum UserTypeEnum {
    /**
     * 员工用户
     */
    EIAM(1, "员工用户"),
    /**
     * 客户用户
     */
    CIAM(2, "客户用户");

    private final int code;
    private final String msg;

    UserTypeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
