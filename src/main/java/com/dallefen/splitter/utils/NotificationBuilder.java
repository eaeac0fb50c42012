/*
 * Builds the notifications for audio playback and for calls, creating each channel just before it
 * is needed. Every call notification goes through buildCall, which records its id in a static
 * field so any instance can cancel it later. Every tap target and action is a service
 * PendingIntent from actionIntent, differing only in the action type.
 */
package com.dallefen.splitter.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.services.CallingServiceNew;

/**
 * Builds the foreground notifications: audio playback (AudioService) and calls (CallingServiceNew,
 * CallManager). Call actions are PendingIntents to CallingServiceNew carrying "call-action-type".
 */
public class NotificationBuilder {

    private static final String AUDIO_CHANNEL_ID = "audio_playback";
    private static final String CALL_CHANNEL_ID = "calls";

    /**
     * Shared by all instances; nextNotificationId increments it before returning, so the first id
     * handed out is 1. The method is synchronized so concurrent callers never get the same id.
     */
    private static int lastNotificationId = 0;
    // id of the last call notification shown, so any instance can cancel it
    private static int callNotificationId = -1;

    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationBuilder(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized int nextNotificationId() {
        return ++lastNotificationId;
    }

    /**
     * Audio playback notification for AudioService's foreground mode.
     */
    public Notification build() {
        // Runs on every build; creating a channel whose id already exists does not add a second
        // one.
        createChannel(AUDIO_CHANNEL_ID, R.string.audio_notification_channel, NotificationManager.IMPORTANCE_LOW);
        return new NotificationCompat.Builder(context, AUDIO_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_audio)
                .setContentTitle(context.getString(R.string.audio_notification_title))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .build();
    }

    /**
     * Incoming call: opening it shows the call screen; answer and end actions.
     */
    public Notification buildCallNotification(User user, String phone, String callId, Boolean isVideo, String token, int notificationId) {
        return buildCall(user, phone, callId, isVideo, token, notificationId, true);
    }

    /**
     * Outgoing or ongoing call: opening it shows the call screen; an end action.
     */
    public Notification buildCallNotification(User user, String phone, String channelId, Boolean isVideo, int notificationId) {
        // An outgoing or ongoing call has no token, so its intents carry a null access_token and
        // the channel id travels under call-id.
        return buildCall(user, phone, channelId, isVideo, null, notificationId, false);
    }

    /**
     * Only the id from the most recent buildCall is cancelled; resetting it to -1 makes a second
     * call do nothing.
     */
    public void cancelNotification() {
        if (callNotificationId != -1) {
            notificationManager.cancel(callNotificationId);
            callNotificationId = -1;
        }
    }

    private Notification buildCall(User user, String phone, String callId, Boolean isVideo, String token, int notificationId, boolean incoming) {
        // Recorded as soon as the notification is built, whether or not the caller posts it.
        callNotificationId = notificationId;
        createChannel(CALL_CHANNEL_ID, R.string.call_notification_channel, NotificationManager.IMPORTANCE_HIGH);
        boolean video = isVideo != null && isVideo;
        String uid = user != null ? user.getUid() : null;
        // Falls back to the phone number when there is no user or the user has no name.
        String name = user != null && user.getUserName() != null ? user.getUserName() : phone;
        // E.g. incoming with isVideo false picks incoming_voice_call; not incoming with isVideo
        // true picks ongoing_video_call.
        int title = incoming ? (video ? R.string.incoming_video_call : R.string.incoming_voice_call)
                : (video ? R.string.ongoing_video_call : R.string.ongoing_voice_call);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CALL_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_call)
                .setContentTitle(context.getString(title))
                .setContentText(name)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(actionIntent(CallActionType.OPEN, uid, phone, callId, video, token));
        if (incoming) {
            builder.addAction(0, context.getString(R.string.answer_call),
                    actionIntent(CallActionType.ANSWER, uid, phone, callId, video, token));
        }
        builder.addAction(0, context.getString(R.string.end_call),
                actionIntent(CallActionType.END, uid, phone, callId, video, token));
        return builder.build();
    }

    private PendingIntent actionIntent(int actionType, String uid, String phone, String callId, boolean isVideo, String token) {
        Intent intent = new Intent(context, CallingServiceNew.class);
        intent.putExtra("call-action-type", actionType);
        intent.putExtra("call-id", callId);
        intent.putExtra("uid", uid);
        intent.putExtra("phone", phone);
        intent.putExtra("is_video", isVideo);
        intent.putExtra("access_token", token);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from Android 6 on, so older versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        // The action type is the request code, so open, answer and end get separate
        // PendingIntents; with FLAG_UPDATE_CURRENT a newer notification's extras replace the older
        // ones of the same action type.
        return PendingIntent.getService(context, actionType, intent, flags);
    }

    private void createChannel(String id, int nameRes, int importance) {
        // Channels exist only from Android 8; earlier versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(id, context.getString(nameRes), importance));
        }
    }
}
