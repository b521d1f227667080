package com.garsadex.bugreport.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Log facade of the VPN SDK's Java layer, written to the platform log.
 */
public class Log {

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String format, Object... args) {
        android.util.Log.i(tag, String.format(Locale.getDefault(), format, args));
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * The throwable's stack trace as text.
     */
    public static String getExceptionContent(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
