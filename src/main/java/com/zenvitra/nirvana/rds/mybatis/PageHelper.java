/*
 * Turns a MyBatis-Plus page result into a PageResult marked successful. The records are copied
 * into the target class by property name through BeanUtilsHelper, and the total, current page and
 * size are carried over unchanged.
 */
package com.zenvitra.nirvana.rds.mybatis;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.zenvitra.nirvana.common.result.BeanUtilsHelper;
import com.zenvitra.nirvana.common.result.PageResult;

/**
 * MyBatis-Plus 分页转换
 */
public class PageHelper {

    private PageHelper() {
    }

    /**
     * 把分页查询结果转换为 PageResult
     */
    public static <T> PageResult<T> convert(IPage<?> page, Class<T> clazz) {
        PageResult<T> result = new PageResult<>();
        result.setSuccess(true);
        // Each record becomes a new clazz instance, but the copy is shallow, so nested objects are
        // still shared with the page's entities.
        result.setRecords(BeanUtilsHelper.convert(page.getRecords(), clazz));
        result.setTotal(page.getTotal());
        result.setCurrent(page.getCurrent());
        result.setSize(page.getSize());
        return result;
    }
}
