package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Stand-in for the Crashlytics crash reporter (not served by any registry here). start() installs a
 * handler that writes each uncaught exception to the app's files/crashlytics/ folder and then
 * hands it to the handler that was there before.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static boolean started;

    public static synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        final File dir = new File(context.getApplicationContext().getFilesDir(), "crashlytics");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                dir.mkdirs();
                try (PrintStream out = new PrintStream(new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")))) {
                    out.println("thread: " + thread.getName());
                    e.printStackTrace(out);
                } catch (IOException io) {
                    Log.e(TAG, "cannot write crash report", io);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
        Log.i(TAG, "crash reports go to " + dir);
    }
}
