package com.xj.downloadlibs.utils;

import android.util.Log;

public class Logg {
    private static final String TAG = "Logg";

    /**
     * function:writes msg to the log at debug level
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
