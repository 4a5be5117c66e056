/*
 * Unchecked exception carrying a business code as a string plus a message; the Integer constructor
 * stores String.valueOf(code), so 500 becomes "500".
 */
package com.zenvitra.nirvana.user.exception;

/**
 * 用户服务业务异常
 */
public class CuscUserException extends RuntimeException {

    private final String code;

    private final String msg;

    public CuscUserException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public CuscUserException(Integer code, String msg) {
        this(String.valueOf(code), msg);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
