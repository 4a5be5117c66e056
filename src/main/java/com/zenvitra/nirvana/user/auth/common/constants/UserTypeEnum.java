/*
 * Separates employee users (EIAM) from customer users (CIAM). getCode returns 1 or 2, which
 * differs from ordinal() 0 or 1.
 */
package com.zenvitra.nirvana.user.auth.common.constants;

/**
 * 用户类型
 */
public enum UserTypeEnum {
    /**
     * 员工用户
     */
    EIAM(1),
    /**
     * 客户用户
     */
    CIAM(2);

    private final int code;

    UserTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
