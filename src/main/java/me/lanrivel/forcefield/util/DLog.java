package me.lanrivel.forcefield.util;

import android.util.Log;

public class DLog {
    /**
     * Defaults to false, so every method here logs nothing until something sets it to true.
     */
    public static boolean DEV_MODE;
    /**
     * Sends a debug log message
     */
    public static void debug(String TAG, String message) {

        if (DLog.DEV_MODE) {
            Log.d(TAG,message);
        }
    }

    /**
     * Sends a error log message
     */
    public static void error(String TAG, String message) {
        if (DLog.DEV_MODE) {
            Log.e(TAG, message);
        }
    }

    /**
     * Sends a warning log message
     */
    public static void warning(String TAG, String message) {
        if (DLog.DEV_MODE) {
            Log.w(TAG, message);
        }
    }
    /**
     * Sends a information log message
     */
    public static void info(String TAG, String message) {
        if (DLog.DEV_MODE) {
            Log.i(TAG, message);
        }
    }

}
