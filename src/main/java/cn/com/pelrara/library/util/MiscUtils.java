/*
 * Small static helpers: a dp to pixel conversion, and string checks where isValid and isUsable
 * build on isEmpty.
 */
package cn.com.pelrara.library.util;

import android.content.Context;

/**
 * 杂项辅助类
 */
public class MiscUtils
{
    /**
     * Converts dp to physical pixels (px).
     *
     * @param dp 值
     */
    public static int dpToPx(float dp, Context context)
    {
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 判断字符串是否有效
     */
    public static boolean isValid(String str)
    {
        // Null, empty, and "null" or "undefined" in any letter case count as invalid; nothing is
        // trimmed, so a single space is valid.
        return !(isEmpty(str) || str.equalsIgnoreCase("null") || str.equalsIgnoreCase("undefined"));
    }

    /**
     * 与isValid等效
     */
    public static boolean isUsable(String str)
    {
        return isValid(str);
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str)
    {
        return str == null || str.equals("");
    }
}
