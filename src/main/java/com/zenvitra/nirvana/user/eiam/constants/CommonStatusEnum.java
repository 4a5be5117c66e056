package com.zenvitra.nirvana.user.eiam.constants;

/**
 * 通用状态
 */
public enum CommonStatusEnum {
    /**
     * 启用
     */
    ENABLE(1, "启用"),
    /**
     * 停用
     */
    DISABLE(2, "停用");

    private final int code;
    private final String msg;

    CommonStatusEnum(int code, String msg) {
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
