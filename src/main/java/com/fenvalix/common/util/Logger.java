/*
 * Sends error messages and their throwables to Android's log under one fixed tag.
 */
package com.fenvalix.common.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "babysleep";

    public static void logSevere(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
