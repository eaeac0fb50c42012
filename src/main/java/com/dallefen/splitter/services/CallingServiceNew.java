/*
 * Handles incoming call pushes and the actions sent from the call notification. handleCallPush
 * either tears down a cancelled call or, when no call is already active, reads the call's status
 * once from Firebase and continues only for status 1: it saves a call log if none exists, writes
 * status 2, opens CallingActivity directly below Android 10, rings, watches ringer-mode changes
 * and goes foreground with a call notification. onStartCommand later reads the call type from that
 * stored log to open, answer or end the call. The MyApp active flag, ringerReceiver and the lazily
 * assigned notificationId are shared across these paths, and callManager is handed out as the
 * binder.
 */
package com.dallefen.splitter.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dallefen.splitter.activities.CallingActivity;
import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.CallActionType;
import com.dallefen.splitter.utils.CallManager;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.MyApp;
import com.dallefen.splitter.utils.NotificationBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * It implements the focus listener only so it can pass itself to requestAudioFocus and
 * abandonAudioFocus; onAudioFocusChange ignores every change.
 */
public class CallingServiceNew extends Service implements AudioManager.OnAudioFocusChangeListener {
    private CallManager callManager;
    private AudioManager audioManager;
    /**
     * Receiver for ringer-mode changes; it is replaced on each accepted push and unregistered on
     * cancel, on END for call type 4 on Android 10 and above, and in onDestroy.
     */
    private BroadcastReceiver ringerReceiver;

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Focus is always requested as full gain; only the stream varies, and both callers here pass
     * STREAM_RING before playing the ringtone.
     */
    public void requestFocus(int stream) {
        audioManager.requestAudioFocus(this, stream, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Each key is read through toString, so the payload is expected to carry channel_id,
     * caller_uid, channel_token, is_video and is_call_canceled, plus caller_phone once the status
     * check passes.
     */
    public void handleCallPush(Map data) {
        String callId = data.get("channel_id").toString();
        String callerUid = data.get("caller_uid").toString();
        String token = data.get("channel_token").toString();
        // parseBoolean gives true only for the text "true" in any case, so "TRUE" is true while
        // "1" or "yes" is false.
        Boolean isVideo = Boolean.parseBoolean(data.get("is_video").toString());
        Boolean isCancelled = Boolean.parseBoolean(data.get("is_call_canceled").toString());
        // A cancel push stops any ringing and a running timeout, tells open screens to close, and
        // drops the foreground notification without touching Firebase.
        if(isCancelled)
        {
            if(callManager.getRinger()!=null)
                callManager.getRinger().stopAll();
            if (callManager.isTimeoutActive()) {
                callManager.cancelTimeoutTimer();
            }
            EventBus.getDefault().post("kill");
            // reset as the END action resets it: no screen may be open to get "kill"
            MyApp.setActive(false);
            unregisterRingerReceiver();
            stopForeground(true);
            return;
        }
        // A push that arrives while another call is active skips the status read and is answered
        // with status 8 in the else branch.
        if (!MyApp.isActive()) {
            FirebaseDatabase.getInstance().getReference().child("call_logs").child(callId).child("call_status").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.getValue() != null)
                    {
                        Log.e("CALL STATUS",snapshot.toString());
                        // The status is parsed as an int; for example "1" continues and "2"
                        // returns, and only 1 leads to ringing.
                        int status = Integer.parseInt(snapshot.getValue().toString());
                        if (status != 1)
                            return;
                        CallLog2 callLog = DataRepository.getInstance().getCallLog(callId);
                        // Without a stored log the phone passed to the activity is empty, while
                        // the new log saved below takes caller_phone from the push.
                        String phone;
                        if (callLog == null)
                            phone = "";
                        else
                            phone = callLog.getPhone();
                        User user = DataRepository.getInstance().getUser(callerUid);
                        // the notification's actions (onStartCommand) read the call type from this log
                        if (callLog == null)
                            DataRepository.getInstance().save(new CallLog2(callId, user, 4, System.currentTimeMillis(), data.get("caller_phone").toString(), isVideo));
                        // Status 2 is written as soon as the call is accepted for ringing, before
                        // any UI is shown.
                        FirebaseHelper.setCallStatus(2, callId);
                        // From Android 10 on, no activity is started here; the user reaches the
                        // call through the foreground notification built below.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            Intent callIntent = new Intent(CallingServiceNew.this, CallingActivity.class);
                            callIntent.putExtra("phone-call-type", 4);
                            callIntent.putExtra("call-id", callId);
                            callIntent.putExtra("uid", callerUid);
                            callIntent.putExtra("phone", phone);
                            callIntent.putExtra("access_token", token);
                            callIntent.putExtra("is_video", isVideo);
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callIntent);
                        }

                        // The timeout timer is stopped here just before ringing starts.
                        callManager.stopTimeoutTimer();
                        // Audio-only calls force the speakerphone off; video calls keep whatever
                        // the manager has set.
                        if (!isVideo)
                            callManager.setSpeakerphone(false);

                        // The ringtone starts immediately only in normal ringer mode; silent or
                        // vibrate wait for the receiver below to see a switch back to normal.
                        if (callManager.getRinger() != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                            Log.e("call", "ringing... " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                            requestFocus(AudioManager.STREAM_RING);
                            callManager.getRinger().playRingtone();
                        }

                        // The old receiver is unregistered before the field is replaced, so a
                        // repeated push does not leave an earlier receiver registered.
                        unregisterRingerReceiver();
                        ringerReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                // Silent and vibrate only log; a change to normal requests ring
                                // focus and plays the ringtone if the manager still has a ringer.
                                switch (audioManager.getRingerMode()) {
                                    case AudioManager.RINGER_MODE_SILENT:
                                        Log.e("Mode", "Silent");
                                        break;
                                    case AudioManager.RINGER_MODE_VIBRATE:
                                        Log.e("Mode", "Vibrate");
                                        break;
                                    case AudioManager.RINGER_MODE_NORMAL:
                                        Log.e("Mode", "Normal");
                                        if (callManager != null && callManager.getRinger() != null) {
                                            requestFocus(AudioManager.STREAM_RING);
                                            callManager.getRinger().playRingtone();
                                        }
                                        break;
                                }
                            }
                        };
                        registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
                        Log.e("Receiver", "Registering Receiver");
                        // Setting the active flag makes later pushes take the status-8 branch
                        // until a cancel or END clears it.
                        MyApp.setActive(true);
                        // The same notification id is given to the notification and to
                        // startForeground, so its actions and the foreground notice refer to one
                        // id.
                        Notification notification = new NotificationBuilder(CallingServiceNew.this).buildCallNotification(user, data.get("caller_phone").toString(), callId, isVideo, token, getNotificationId());
                        startForeground(getNotificationId(), notification);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        } else {
            FirebaseHelper.setCallStatus(8, callId);
            Log.e("Agora", " Call Already in make");
        }
    }

    /**
     * Minus one means unassigned; the first call to getNotificationId takes the next id from
     * NotificationBuilder and keeps it for the life of this service instance.
     */
    private int notificationId=-1;
    public int getNotificationId()
    {
        if(notificationId==-1)
            notificationId= NotificationBuilder.nextNotificationId();
        return notificationId;
    }
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get the CallManager itself, so CallManager has to be an IBinder for this
        // return to compile.
        return callManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        callManager = new CallManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown removes the call-log listener and ringer receiver before releasing the engine
        // and cancelling the remaining timers.
        callManager.removeCallLogListener();
        unregisterRingerReceiver();
        callManager.releaseEngine();
        Log.e("Agora", "SERVICE STOPED +++++");
        callManager.cancelAllTimers();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as Android delivers when it restarts a sticky service, or one without an
        // action type is ignored.
        if (intent == null || !intent.hasExtra("call-action-type"))
            return START_STICKY;
        int actionType = intent.getIntExtra("call-action-type", -1);
        String callId = intent.getStringExtra("call-id");
        Boolean isVideo = intent.getBooleanExtra("is_video", false);

        // The call type comes from the stored log, which handleCallPush creates when none exists,
        // so a log for callId is expected here.
        CallLog2 callLog = DataRepository.getInstance().getCallLog(callId);
        int callType = callLog.getType();
        // OPEN and ANSWER both open CallingActivity when a uid extra is present; ANSWER also
        // updates the incoming UI, marks the app idle, drops the foreground notice and answers
        // through CallManager.
        if (actionType == CallActionType.OPEN || actionType == CallActionType.ANSWER) {
            //open call activity
            if (intent.getStringExtra("uid") != null) {
                Intent callIntent = new Intent(this, CallingActivity.class);
                callIntent.putExtra("phone-call-type", callType);
                callIntent.putExtra("call-id", callId);
                callIntent.putExtra("uid", intent.getStringExtra("uid"));
                callIntent.putExtra("access_token", intent.getStringExtra("access_token"));
                callIntent.putExtra("phone", intent.getStringExtra("phone"));
                callIntent.putExtra("is_video", isVideo);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
            if (actionType == CallActionType.ANSWER) {
                EventBus.getDefault().post("update_incoming_UI");
                MyApp.setIdle(true);
                stopForeground(true);
                callManager.answerCall(intent.getStringExtra("access_token"),
                        callId,isVideo,callType,intent.getStringExtra("uid"));
            }
        } else if (actionType == CallActionType.END) {
            // For type 1 END writes 6 if the call UI is active, otherwise 7; for type 4 it writes
            // 6 or 5 and also ends the call; any other type returns without leaving foreground.
            boolean uiActive = callManager.isUiActive();
            if (callType == 1) {
                FirebaseHelper.setCallStatus(uiActive ? 6 : 7, callId);
            } else if (callType == 4) {
                FirebaseHelper.setCallStatus(uiActive ? 6 : 5, callId);
                callManager.endCall();
                //update activity
                EventBus.getDefault().post("kill");
                // Below Android 10 the active flag and receiver are left as they are at this
                // point.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MyApp.setActive(false);
                    unregisterRingerReceiver();
                }
            } else {
                return START_STICKY;
            }
            stopForeground(true);
        }

        return START_STICKY;
    }

    /**
     * The direction is chosen from the speakerphone state: with speakerphone on SCO is stopped,
     * otherwise SCO is turned on and started.
     */
    public void toggleBluetoothSco() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        } else {
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
        }
    }

    /**
     * The field is not cleared after unregistering, so a second call can try to unregister the
     * same receiver again; the exception that raises is swallowed.
     */
    public void unregisterRingerReceiver() {
        Log.e("Receiver", "Un-Registering");
        if (ringerReceiver != null) {
            try {
                unregisterReceiver(ringerReceiver);
            } catch (Exception ignored) {
            }
        }
    }
}
