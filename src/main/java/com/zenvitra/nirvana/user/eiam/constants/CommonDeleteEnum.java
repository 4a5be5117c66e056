/*
 * Soft-delete flag: NORMAL is 0 and DELETED is 1. Queries compare stored flags with getCode().
 */
package com.zenvitra.nirvana.user.eiam.constants;

/**
 * 通用删除标识
 */
public enum CommonDeleteEnum {
    /**
     * 正常
     */
    NORMAL(0),
    /**
     * 已删除
     */
    DELETED(1);

    private final int code;

    CommonDeleteEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
