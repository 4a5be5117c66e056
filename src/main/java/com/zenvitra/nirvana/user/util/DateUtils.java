/*
 * Static time helpers: getDayEnd keeps the date and sets the time to 23:59:59.999999999, while
 * secondBetween gives whole seconds, negative when end precedes begin.
 */
package com.zenvitra.nirvana.user.util;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * 日期工具
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 当天的最后时刻
     */
    public static LocalDateTime getDayEnd(LocalDateTime time) {
        return time.with(LocalTime.MAX);
    }

    /**
     * 两个时刻之间相差的秒数
     */
    public static Long secondBetween(LocalDateTime begin, LocalDateTime end) {
        return Duration.between(begin, end).getSeconds();
    }
}
