/*
 * Converts any CuscUserException escaping a REST controller into a Response error built from the
 * exception's message and string code, returned as the reply body.
 */
package com.zenvitra.nirvana.user.exception;

import com.zenvitra.nirvana.common.result.Response;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 把控制器抛出的业务异常转换为错误响应
 */
@RestControllerAdvice
public class CuscUserExceptionHandler {

    @ExceptionHandler(CuscUserException.class)
    public Response<Object> handle(CuscUserException e) {
        return Response.createError(e.getMsg(), e.getCode());
    }
}
