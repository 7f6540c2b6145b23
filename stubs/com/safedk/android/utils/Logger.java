// A stand-in for SafeDK's Logger (com.safedk.android.utils), which no package registry serves:
// the SDK's code calls it before it starts an activity, and it writes the line to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
