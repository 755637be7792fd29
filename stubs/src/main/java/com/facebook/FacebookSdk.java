package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point (sign-in and Graph API cannot be reached here). It
 * keeps the application context, where the Graph stand-in stores what it is sent.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Gives null before sdkInitialize, where the SDK throws instead.
        return applicationContext;
    }
}
