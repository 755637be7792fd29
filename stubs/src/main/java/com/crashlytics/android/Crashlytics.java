package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Crashlytics crash reporter (a crash service, not served by any registry
 * here): start() only logs that reporting would begin.
 */
public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "start: " + context.getPackageName());
    }
}
