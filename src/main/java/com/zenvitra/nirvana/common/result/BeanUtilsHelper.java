/*
 * Copies each element of a list into a fresh instance of a target class by matching bean property
 * names, and keeps the source order.
 */
package com.zenvitra.nirvana.common.result;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Bean 复制工具
 */
public class BeanUtilsHelper {

    private BeanUtilsHelper() {
    }

    /**
     * 逐个复制列表元素为目标类型
     */
    public static <T> List<T> convert(List<?> sources, Class<T> clazz) {
        // Each target needs a no-argument constructor for instantiateClass. An empty source list
        // gives an empty result, and a null list throws in the loop.
        List<T> result = new ArrayList<>();
        for (Object source : sources) {
            T target = BeanUtils.instantiateClass(clazz);
            BeanUtils.copyProperties(source, target);
            result.add(target);
        }
        return result;
    }
}
