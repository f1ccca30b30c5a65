/*
 * Thin wrapper over android.util.Log that writes every message under the single tag "FA.SDK", with
 * the caller's tag folded into the text. Error and warning calls also report the message to the
 * SDK's analytics as an exception on the global tracker, info calls only log, and the _RAW
 * variants log without reporting.
 */
package com.norrara.sdk.log;

import android.util.Log;

import com.norrara.sdk.SDK;
import com.norrara.sdk.analytics.AnalyticsManager;

public class LogF {

    public static final String GLOBAL_TAG = "FA.SDK";

    /**
     * Example: tag "GeoApi" and msg "Timeout" give "[GeoApi] Timeout".
     */
    private static String buildMessage(String tag, String msg)
    {
        return "[" + tag + "] " + msg;
    }

    /**
     * Appends the throwable's localized message after ": ", so the report reads "[GeoApi] Failed
     * to access GeoAPI.: " followed by that text.
     */
    private static void trackError(String tag , String msg , Throwable tr) {
        SDK.getInstance().getAnalytics().trackException(AnalyticsManager.Trackers.GLOBAL_TRACKER, buildMessage(tag, msg) + ": " + tr.getLocalizedMessage(), false);
    }
    private static void trackException(String tag, String msg) {
        SDK.getInstance().getAnalytics().trackException(AnalyticsManager.Trackers.GLOBAL_TRACKER, buildMessage(tag, msg), false);
    }


    /**
     * Each call reaches SDK.getInstance().getAnalytics(); the _RAW overloads log without touching
     * the SDK.
     */
    public static void e(String tag, String msg)
    {
        Log.e(GLOBAL_TAG, buildMessage(tag, msg));
        trackException(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        Log.e(GLOBAL_TAG, buildMessage(tag, msg), tr);
        trackError(tag, msg, tr);
    }

    /**
     * Error Log without Analytics
     */
    public static void e_RAW(String tag, String msg)
    {
        Log.e(GLOBAL_TAG, buildMessage(tag, msg));
    }
    /**
     * Error Log without Analytics
     */
    public static void e_RAW(String tag, String msg, Throwable tr)
    {
        Log.e(GLOBAL_TAG, buildMessage(tag, msg), tr);
    }

    public static void i(String tag, String msg)
    {
        Log.i(GLOBAL_TAG, buildMessage(tag, msg));
    }

    public static void w(String tag, String msg)
    {
        Log.w(GLOBAL_TAG, buildMessage(tag, msg));
        trackException(tag, msg);
    }
    public static void w(String tag, String msg, Throwable tr)
    {
        Log.w(GLOBAL_TAG, buildMessage(tag, msg), tr);
        trackError(tag, msg, tr);
    }

    /**
     * Warning Log without Analytics
     */
    public static void w_RAW(String tag, String msg) {
        Log.w(GLOBAL_TAG, buildMessage(tag, msg));
    }
    /**
     * Warning Log without Analytics
     */
    public static void w_RAW(String tag, String msg, Throwable tr)
    {
        Log.w(GLOBAL_TAG, buildMessage(tag, msg), tr);
    }

}
