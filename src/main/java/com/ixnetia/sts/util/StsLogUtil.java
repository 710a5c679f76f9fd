/*
 * Writes log messages to logcat under one shared tag and skips null messages. Error messages are
 * also appended to one text file per day in the app's external cache directory. The file is named
 * by the date and each entry is stamped with the time in the GMT+8 zone.
 */
package com.ixnetia.sts.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class StsLogUtil {

    /**
     * Public and non-final, so any caller can change the tag used by every later log call.
     */
    public static String TAG = "AHCASTS";

    public static void logD(String msg) {
        if(null != msg) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Logs to logcat first, then appends a two-line entry to the day's file. An IOException is
     * printed and swallowed, so a failed write never reaches the caller.
     */
    public static void logE(Context context, String msg) {
        if(null != msg) {
            Log.e(TAG, msg);
            try {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                String year = String.valueOf(calendar.get(Calendar.YEAR));
                // Calendar.MONTH counts from zero, hence the +1. Each part is then padded to two
                // digits, so month 3 becomes 03 and the file name keeps a fixed yyyyMMdd shape.
                String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                if(month.length() == 1) {
                    month = "0" + month;
                }
                String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                if(day.length() == 1) {
                    day = "0" + day;
                }
                String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                if(hour.length() == 1) {
                    hour = "0" + hour;
                }
                String minute = String.valueOf(calendar.get(Calendar.MINUTE));
                if(minute.length() == 1) {
                    minute = "0" + minute;
                }
                String second = String.valueOf(calendar.get(Calendar.SECOND));
                if(second.length() == 1) {
                    second = "0" + second;
                }
                // When external cache storage is unavailable this is null, the file entry is
                // skipped and only the logcat line remains.
                File file = context.getExternalCacheDir();
                if(null != file) {
                    file = new File(file, year + month + day +".txt");
                    // Opened in append mode so one day's entries build up in the same file, and
                    // try-with-resources closes it.
                    try (FileWriter fileWriter = new FileWriter(file, true)) {
                        fileWriter.write("时间：" + year + month + day + hour + minute + second + ";\n" + "记录：" + msg + ";\n");
                        fileWriter.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logI(String msg) {
        if(null != msg) {
            Log.i(TAG, msg);
        }
    }

    public static void logW(String msg) {
        if(null != msg) {
            Log.w(TAG, msg);
        }
    }

}
