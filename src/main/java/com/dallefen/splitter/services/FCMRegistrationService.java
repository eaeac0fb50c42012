/*
 * On each start, if a user is signed in and no token is marked as saved, it queues SaveTokenJob
 * with the current id token and then stops itself.
 */
package com.dallefen.splitter.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.dallefen.splitter.job.SaveTokenJob;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FirebaseHelper;

/**
 * Registers the signed-in user's token with the backend (users/<uid>/token) unless it is saved
 * already, then stops.
 */
public class FCMRegistrationService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!DefaultAvatars.isTokenSaved() && FirebaseHelper.getCurrentUid() != null) {
            SaveTokenJob.enqueue(this, FirebaseHelper.getCurrentIdToken());
        }
        // stopSelf with startId stops the service only when no newer start is pending;
        // START_NOT_STICKY keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
