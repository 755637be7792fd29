package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics v3's EasyTracker: one Tracker for the app that reports each
 * activity shown as an app view (hits are logged, see Tracker).
 */
public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    /**
     * Ignores the context, from which the library reads its analytics.xml settings.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        set("&cd", activity.getClass().getCanonicalName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
        set("&cd", null);
    }
}
