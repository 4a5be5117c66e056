/*
 * Enable state: ENABLE is 1 and DISABLE is 2. New customer users are saved with ENABLE.
 */
package com.zenvitra.nirvana.user.eiam.constants;

/**
 * 通用状态
 */
public enum CommonStatusEnum {
    /**
     * 启用
     */
    ENABLE(1),
    /**
     * 停用
     */
    DISABLE(2);

    private final int code;

    CommonStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
