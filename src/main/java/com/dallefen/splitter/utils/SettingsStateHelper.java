package com.dallefen.splitter.utils;

import androidx.core.app.NotificationManagerCompat;

/** Reports whether the app's notifications are switched on in the system settings. */
public class SettingsStateHelper {

    public interface Callback {
        void onStateChanged(boolean enabled);
    }

    private final Callback callback;

    public SettingsStateHelper(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        callback.onStateChanged(NotificationManagerCompat.from(MyApp.getAppContext()).areNotificationsEnabled());
    }
}
