/*
 * Error codes for the customer user module, each pairing a numeric code with a message. The one
 * constant is 1010, for an empty request parameter.
 */
package com.zenvitra.nirvana.user.ciam.constants;

/**
 * 响应返回码
 */
public enum ResponseCode {

    PARAMETER_NOT_NULL(1010, "请求参数不能为空！");

    private Integer code;

    private String msg;

    ResponseCode(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
