/*
 * Writes error-level messages to the Android log under one tag.
 */
package com.android.security;

import android.util.Log;

public class Logger {

    private static final String TAG = "MagicTouch";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
