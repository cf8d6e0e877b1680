package com.zalvero.realmerit.maen.tools;

import android.util.Log;

/**
 * Info logging under one tag.
 */
public class LogUtil {
    private static final String TAG = "maen";

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }
}
