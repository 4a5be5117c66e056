package com.zenvitra.nirvana.user.eiam.constants;

/**
 * 通用删除标识
 */
public enum CommonDeleteEnum {
    /**
     * 正常
     */
    NORMAL(0, "正常"),
    /**
     * 已删除
     */
    DELETED(1, "已删除");

    private final int code;
    private final String msg;

    CommonDeleteEnum(int code, String msg) {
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
