/*
 * Carries one page of records with its total, current page and page size, plus a success flag and
 * message. PageHelper.convert fills it.
 */
package com.zenvitra.nirvana.common.result;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PageResult<T> {

    private boolean success;

    private String msg;

    private List<T> records;

    private long total;

    private long current;

    private long size;

    /**
     * success keeps its default false, so only msg marks this result as a failure.
     */
    public static <T> PageResult<T> createError(String msg) {
        PageResult<T> result = new PageResult<>();
        result.setMsg(msg);
        return result;
    }
}
