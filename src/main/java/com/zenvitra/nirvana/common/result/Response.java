/*
 * A uniform result wrapper with a success flag, numeric code, message and payload. The
 * createSuccess factories set success to true, while every createError variant leaves it false and
 * routes through the (String, Integer) overload.
 */
package com.zenvitra.nirvana.common.result;

/**
 * 统一响应结果
 */
public class Response<T> {

    private boolean success;

    private Integer code;

    private String msg;

    private T data;

    public static <T> Response<T> createSuccess() {
        Response<T> resp = new Response<>();
        resp.setSuccess(true);
        return resp;
    }

    /**
     * Delegates to createSuccess() so the flag is set before the payload is attached.
     */
    public static <T> Response<T> createSuccess(T data) {
        Response<T> resp = createSuccess();
        resp.setData(data);
        return resp;
    }

    /**
     * Returns an error whose code, msg and data are all null.
     */
    public static <T> Response<T> createError() {
        return new Response<>();
    }

    public static <T> Response<T> createError(String msg, Integer code) {
        Response<T> resp = new Response<>();
        resp.setMsg(msg);
        resp.setCode(code);
        return resp;
    }

    public static <T> Response<T> createError(String msg, String code) {
        // The code string is parsed with Integer.valueOf, so "1010" becomes 1010 and a non-numeric
        // string throws NumberFormatException, while null stays null.
        return createError(msg, code == null ? null : Integer.valueOf(code));
    }

    /**
     * 失败响应，附带数据
     */
    @SuppressWarnings("unchecked")
    public static <T> Response<T> createError(String msg, Object data) {
        // The Integer cast picks the (String, Integer) overload, because a bare null would match
        // the String and Integer overloads equally and fail to compile.
        Response<T> resp = createError(msg, (Integer) null);
        // This cast is unchecked, so a payload of the wrong type only fails when a caller reads
        // getData as T.
        resp.setData((T) data);
        return resp;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
