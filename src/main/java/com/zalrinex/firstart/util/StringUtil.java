package com.zalrinex.firstart.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null, 空白, 以及 JSON 的 "null" 都算空
     */
    public static boolean isNull(String s) {
        // Only the exact lowercase "null" matches; " null " or "NULL" count as text.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    /**
     * 手机号: 1 开头的 11 位数字
     */
    public static boolean isPhoneNumberValid(String s) {
        // matches tests the whole string, so "+86…", spaces or dashes fail.
        return s != null && s.matches("1\\d{10}");
    }

    /**
     * 图片名: 最后一个 '/' 之后的部分, 如 "bin/storage/run.png" 得 "run.png"
     */
    public static String splitImageName(String path) {
        // With no '/' present, lastIndexOf gives -1 and the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
