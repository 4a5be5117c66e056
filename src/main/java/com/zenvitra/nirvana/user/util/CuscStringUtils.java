/*
 * Inherits the commons-lang StringUtils statics and adds a 32-character hex UUID made by stripping
 * the dashes.
 */
package com.zenvitra.nirvana.user.util;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class CuscStringUtils extends StringUtils {

    /**
     * 生成32位十六进制的uuid
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
