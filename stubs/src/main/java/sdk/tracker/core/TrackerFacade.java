package sdk.tracker.core;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for an outside usage tracker's facade (an analytics service, not served by any
 * registry): startSession only logs the start.
 */
public class TrackerFacade {

    public static void startSession(Context context) {
        Log.i("TrackerFacade", "session started: " + context.getPackageName());
    }
}
