/*
 * Routes the app's messages to the Android log under one shared tag. Every level from verbose to
 * error has a form with a Throwable and one without, and each method writes only while the static
 * isLog switch is on.
 */
package com.welvino.duperCandy;

import android.util.Log;

/**
 * 描述：打印Log的类，可以封装
 *
 */
public class AppLog {
    /**
     * Checked on every call. It is private and never reassigned in this class, so all logging
     * stays on; setting it false would silence every level at once.
     */
    private static boolean isLog = true;
    private static String TAG = "paymsg";

    public static void v(String msg) {
        if (isLog) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String msg, Throwable t) {
        if (isLog) {
            Log.v(TAG, msg, t);
        }
    }

    public static void d(String msg) {
        if (isLog) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg, Throwable t) {
        if (isLog) {
            Log.d(TAG, msg, t);
        }
    }

    public static void i(String msg) {
        if (isLog) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String msg, Throwable t) {
        if (isLog) {
            Log.i(TAG, msg, t);
        }
    }

    public static void w(String msg) {
        if (isLog) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String msg, Throwable t) {
        if (isLog) {
            Log.w(TAG, msg, t);
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        if (isLog) {
            Log.e(TAG, msg, t);
        }
    }
}
