package com.crashlytics.android;

import android.util.Log;

/** Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics): everything goes to Logcat. */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }
}
