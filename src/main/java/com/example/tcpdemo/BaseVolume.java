/*
 * Formats the current time for the start of log lines.
 */
package com.example.tcpdemo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseVolume {
    /**
     * 当前时间，写在每行日志前面
     */
    public static String getTime() {
        // A new formatter per call avoids sharing one SimpleDateFormat across threads; the
        // trailing space separates the time from the text.
        return new SimpleDateFormat("HH:mm:ss ", Locale.CHINA).format(new Date());
    }
}
