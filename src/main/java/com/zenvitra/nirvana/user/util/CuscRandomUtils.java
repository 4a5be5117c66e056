/*
 * Static helper returning count random digits from commons-lang's secure generator, for example
 * six digits for count 6.
 */
package com.zenvitra.nirvana.user.util;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 随机数工具
 */
public class CuscRandomUtils {

    private CuscRandomUtils() {
    }

    /**
     * 生成指定位数的数字串
     */
    public static String randomNumeric(int count) {
        return RandomStringUtils.secure().nextNumeric(count);
    }
}
