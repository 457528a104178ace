/*
 * Holds shared date pattern strings and formats a Date with any such pattern; format builds a new
 * SimpleDateFormat on each call, so no formatter instance is shared between threads.
 */
package cn.com.pelrara.library.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期辅助类
 */
public class DateUtils
{
    public static String yearPattern = "yyyy";
    public static String timePattern = "HH:mm";
    public static String shortDateTimePattern = "MM-dd HH:mm";
    public static String monthDayPattern = "MM月dd日";
    public static String datePattern = "yyyy-MM-dd";
    public static String dateTimePattern = "yyyy-MM-dd HH:mm";
    public static String dateTimeSecondPattern = "yyyy-MM-dd HH:mm:ss";
    public static String dateTimeMillisPattern = "yyyy-MM-dd HH:mm:ss.S";
    public static String compactDateTimePattern = "yyyyMMddHHmmssS";
    public static String chineseDatePattern = "yyyy年MM月dd日";
    public static String chineseDateHourPattern = "yyyy年MM月dd日 HH时";
    public static String chineseDateMinutePattern = "yyyy年MM月dd日 HH时mm分";
    public static String chineseDateTimePattern = "yyyy年MM月dd日  HH时mm分ss秒";
    public static String chineseDateTimeMillisPattern = "yyyy年MM月dd日  HH时mm分ss秒SSS毫秒";

    public static Calendar calendar;

    public static String format(Date date, String pattern)
    {
        // A null date yields the empty string rather than an exception.
        String result = "";
        if (date != null)
        {
            // The pattern is parsed here using the default locale; a malformed pattern makes the
            // constructor throw IllegalArgumentException.
            SimpleDateFormat myFormatter = new SimpleDateFormat(pattern);
            result = myFormatter.format(date);
        }
        return result;
    }
}
