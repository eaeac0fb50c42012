package com.google.firebase.remoteconfig;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config): the server's
 * values are held here (a test sets them with setServerValueForTest); fetch() copies them, and
 * activateFetched() makes the fetched values the ones getString() reads ("" when unset). Values live
 * per Application, so each new Application (each test) starts with none.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Application app;
    private final Map<String, String> server = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application current = StandIn.app();
        if (instance == null || instance.app != current) instance = new FirebaseRemoteConfig(current);
        return instance;
    }

    /** Test hook: sets a value on the stand-in's server; the app sees it after fetch and activation. */
    public static void setServerValueForTest(String key, String value) {
        getInstance().server.put(key, value);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                fetched = new HashMap<>(server);
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
