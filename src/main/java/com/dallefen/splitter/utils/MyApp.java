/*
 * Sets up libraries and the database when the process starts, and holds process-wide static state:
 * the current chat id, the visible and active flags, and the instance behind getAppContext.
 * onCreate installs emoji support, sets night mode to follow the system, and configures Realm at
 * schema version 6 with DatabaseMigration. It then initialises default avatars, the job creator,
 * analytics user ids and, when enabled, ads. Lifecycle callbacks count started activities to drive
 * show and hide and to run a ConnectionMonitor. The instance is assigned last, so getAppContext
 * works only once onCreate has returned.
 */
package com.dallefen.splitter.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.dallefen.friends.R;
import com.dallefen.splitter.job.SyncJob;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.vanniktech.emoji.EmojiManager;

public class MyApp extends Application {

    /**
     * The value starts empty, and clearCurrentChatId resets it to empty rather than null, so
     * getCurrentChatId never returns null unless a caller sets null.
     */
    private static String currentChatId = "";

    private static boolean visible;
    /**
     * Changed only through setActive by outside callers. The lifecycle callbacks below change only
     * visible.
     */
    private static boolean active;

    public static void hide() {
        visible = false;
    }

    /**
     * The static field holds the Application, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static MyApp instance;

    public static void setCurrentChatId(String currentChatId) {
        MyApp.currentChatId = currentChatId;
    }



    public static void setActive(boolean active) {
        MyApp.active = active;
    }

    public static void show() {
        visible = true;
    }

    public static void pauseWork(){
    }

    public static void resumeWork(){
    }

    public static void setIdle(boolean idle) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files load before onCreate uses any
        // class in them.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static String getCurrentChatId() {

            return currentChatId;

    }

    public static void clearCurrentChatId() {

            currentChatId = "";

    }

    public static boolean isVisible() {
        return visible;
    }

    public static boolean isActive() {
        return active;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        EmojiManager.install(new GoogleEmojiProvider());

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Realm.init must come before any configuration is built or set as default.
        io.realm.Realm.init(this);

        io.realm.RealmConfiguration.Builder builder = new io.realm.RealmConfiguration.Builder();

        // Any change to the Realm model classes needs this number raised and a matching step in
        // DatabaseMigration.
        builder.schemaVersion(6).migration(new DatabaseMigration());
        io.realm.Realm.setDefaultConfiguration(builder.build());

        DefaultAvatars.init(this);

        com.evernote.android.job.JobManager.create(this).addJobCreator(new SyncJob());

        FirebaseAnalytics.getInstance(this).setUserId(FirebaseHelper.getCurrentUid());
        Crashlytics.setUserIdentifier(FirebaseHelper.getCurrentUid());

        // Ads start only when the are_ads_enabled resource flag is true.
        if(getResources().getBoolean(R.bool.are_ads_enabled)){
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d("Friends AdMob", initializationStatus.toString());
                }
            });
        }

        // The app is visible while one of its screens is started; a signed-in user is then online.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int started;
            private ConnectionMonitor monitor;

            @Override
            public void onActivityStarted(Activity activity) {
                // The count goes up on each start and down on each stop. Switching screens starts
                // the new activity before the old one stops. For example, A starts (1), B starts
                // (2), A stops (1) and the app stays visible; then B stops (0) and the app is
                // hidden.
                started++;
                show();
                // A monitor is made only when none exists and a uid is present. A user who signs
                // in while an activity is already started gets one at the next activity start.
                if (monitor == null && FirebaseHelper.getCurrentUid() != null) (monitor = new ConnectionMonitor()).start();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement means hide and the monitor stop happen only when the last
                // started activity stops.
                if (--started > 0) return;
                hide();
                if (monitor != null) monitor.stop();
                monitor = null;
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });

        instance = this;

    }

}
