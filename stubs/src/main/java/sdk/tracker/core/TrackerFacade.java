package sdk.tracker.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for an outside usage tracker's facade (not served by any registry). startSession counts
 * the sessions of the app in its preferences and logs each start.
 */
public class TrackerFacade {

    public static void startSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tracker_facade", Context.MODE_PRIVATE);
        int count = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putInt("sessions", count).putLong("last_start", System.currentTimeMillis()).apply();
        Log.i("TrackerFacade", "session " + count + " started");
    }
}
