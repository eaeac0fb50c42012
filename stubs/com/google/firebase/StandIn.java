package com.google.firebase;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in support (not a Firebase class): the running Application, which the Firebase stand-ins
 * (database, storage, auth, remote config) use in place of FirebaseApp's context. Each stand-in
 * keeps its state per Application, so a new Application (a new test) starts from an empty server.
 */
public final class StandIn {

    private static Handler mainHandler;

    private StandIn() {
    }

    public static Application app() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the work on the main thread after the current message, as Firebase delivers results. */
    public static synchronized void post(Runnable work) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper())
            mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(work);
    }
}
