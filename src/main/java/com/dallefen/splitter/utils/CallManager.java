/*
 * Wraps one RTC engine for one call at a time and is bound to the calling service as a Binder.
 * startCall pushes a new channel key, saves a local log, shows a foreground notification and sends
 * the call data. A realtime-database listener then joins or ends the call from its call_status
 * values. answerCall joins directly with the given token. Engine callbacks in rtcHandler update
 * the shared flags (joined, connecting, rejoining, alone) and three CallTimers, and report
 * progress to the UI as plain string events on the default EventBus. endCall leaves the channel,
 * and releaseEngine destroys the engine afterwards.
 */
package com.dallefen.splitter.utils;

import android.app.Notification;
import android.os.Binder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.dallefen.friends.R;
import com.dallefen.splitter.activities.CallingActivity;
import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.services.CallingServiceNew;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*encapsulates the entire communication between the rtcEngine & the app*/
public class CallManager extends Binder {

    /*engine variables*/
    private RtcEngine engine;
    /**
     * Uid of the other party, set by startCall or answerCall; startForegroundNotification does
     * nothing while it is null.
     */
    private String peerId = null;
    /**
     * Boxed value set by startCall or answerCall before any join, since onUserJoined unboxes it.
     */
    private Boolean isVideo;
    /**
     * Set once the local account is registered in the channel and cleared by endCall. It stops
     * repeated status-0 updates from joining twice and decides whether handleCallEnd leaves the
     * channel.
     */
    private Boolean joined = false;
    private RingtonePlayer ringer;

    private ValueEventListener callLogListener;

    /**
     * Most event handling checks the running flag of these timers through isUiActive,
     * isTimeoutActive and isReconnecting.
     */
    public CallTimer uiTimer;
    public CallTimer timeoutTimer;
    public CallTimer reconnectTimer;

    /**
     * Picks the branch in onLocalUserRegistered (1 or any other value); onRtcStats reacts only
     * when it is 4.
     */
    private int callType;
    private CallingServiceNew service;
    /**
     * -1 means no remote video is bound yet. onFirstRemoteVideoFrame fills it only while it is -1,
     * but onUserJoined overwrites it for video calls.
     */
    private int remoteUid = -1;
    /**
     * Marks that the stats reported a single user, so the one-user branch runs once until a second
     * user comes back.
     */
    private boolean alone = false;
    /**
     * connecting and rejoining drop repeated state callbacks, so "Connecting" and "ReConnecting"
     * are each posted once per phase.
     */
    private boolean connecting = false;
    private boolean rejoining = false;
    /**
     * Database push key, used both as the RTC channel name and as the call_logs child.
     */
    private String channelId;
    private int lastUid;
    /*watches the rtc events*/
    private final IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {


        /*agora connection states: 2 connecting, 3 connected, 4 reconnecting*/
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            // Example: states 2 then 3 post "Connecting" and then "Calling..". A 3 that arrives
            // without a prior 2 (and outside a reconnect) posts nothing.
            switch (state) {
                case 2:
                    if(connecting)
                        return;
                    connecting = true;
                    EventBus.getDefault().post("Connecting");
                    break;
                // Restarts the UI timer only if it is already running, starts the reconnect timer
                // unless it is running, and sets rejoining so that later reconnect callbacks
                // return early.
                case 4:
                    if (rejoining)
                        return;
                    if (isUiActive())
                        startUiTimer();
                    if (!isReconnecting())
                        reconnectTimer.start();

                    rejoining = true;
                    EventBus.getDefault().post("ReConnecting");
                    break;
                case 3:
                    // After a reconnect, it stops the UI timer if that timer runs. Otherwise it
                    // reads the call status from the database and reposts "Calling.." or
                    // "Ringing.." for statuses 1 and 2; other statuses post nothing. It returns
                    // without touching connecting.
                    if (rejoining) {
                        if (isUiActive())
                            stopUiTimer();
                        else {
                            FirebaseHelper.fetchCallStatus(channelId, callStatus -> {
                                switch (callStatus) {
                                    case 1:
                                        EventBus.getDefault().post("Calling..");
                                        break;
                                    case 2:
                                        EventBus.getDefault().post("Ringing..");
                                        break;
                                }
                            });
                        }
                        cancelReconnectTimer();
                        rejoining = false;
                        return;
                    }
                    if (!connecting)
                        return;
                    connecting = false;

                    EventBus.getDefault().post("Calling..");
                    break;
            }

        }


        /*called when the first remote video frame is shown*/
        @Override
        public void onFirstRemoteVideoFrame(final int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            // Only the first frame's uid is taken, so later frames don't change which user is
            // rendered.
            if (remoteUid == -1) {
                remoteUid = uid;
                EventBus.getDefault().post("remoteUser");
            }
        }


        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            
            super.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            // Registering the user account marks the call as joined, and from then on status-0
            // updates no longer trigger a join.
            joined = true;
            // With callType 1, it records the media kind in the remote call log, requests audio
            // focus and plays the progress tone. Otherwise it stops the ringer, sets status 4 when
            // the network is up and cancels the timeout timer.
            if (callType == 1) {
                Map<String, Object> updates = new HashMap<>();
                updates.put("is_video", isVideo);
                /*updates the call log stored in the firebase db*/
                FirebaseDatabase.getInstance().getReference("call_logs/" + channelId).updateChildren(updates);
                service.requestFocus(0);
                if (ringer != null)
                    ringer.playProgressTone();
            } else {
                if (ringer != null)
                    ringer.stopAll();
                if (NetworkUtils.isConnected(service))
                    FirebaseHelper.setCallStatus(4, channelId);
                DataRepository.getInstance().getCallLog(channelId).getUser();
                cancelTimeoutTimer();
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

            
            super.onRejoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            if (ringer != null)
                ringer.stopAll();
            // The session's total duration is stored against channelId in the local log. The
            // notification, audio focus and every running timer are then released.
            DataRepository.getInstance().setCallDuration(channelId, stats.totalDuration);
            new NotificationBuilder(service).cancelNotification();
            lastUid = -1;
            service.abandonFocus();
            cancelAllTimers();
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);
            // Only callType 4 watches the participant count. Dropping to one user starts the UI
            // timer and posts "ReConnecting" once, unless the timeout timer runs. Back at two
            // users it clears alone and stops the timers only when both the timeout and UI timers
            // are running.
            if (callType != 4)
                return;
            switch (stats.users) {
                case 1:
                    if (isTimeoutActive() || alone)
                        return;
                    startUiTimer();
                    alone = true;
                    EventBus.getDefault().post("ReConnecting");
                    break;
                case 2:
                    if (!isTimeoutActive() || !isUiActive())
                        return;
                    alone=false;
                    cancelTimeoutTimer();
                    stopUiTimer();
                    break;
            }
        }


        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            // The peer joining stops the progress tone, posts "Accepted", cancels the timeout and
            // stops the UI timer. For video calls it always points remoteUid at the new user.
            if (ringer != null)
                ringer.stopProgressTone();
            EventBus.getDefault().post("Accepted");
            if (isTimeoutActive())
                cancelTimeoutTimer();
            stopUiTimer();

            if (isVideo) {
                remoteUid = uid;
                EventBus.getDefault().post("remoteUser");
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            

            // Any remote user going offline, whatever the reason, posts "kill".
            EventBus.getDefault().post("kill");
        }
    };

    public CallManager(CallingServiceNew service) {
        super();
        this.service = service;
        // The engine is created in the constructor, so constructing a CallManager throws a
        // RuntimeException if the SDK fails to start.
        engine = initEngine();
        ringer = new RingtonePlayer(service);
        uiTimer = new CallTimer("ui");
        timeoutTimer = new CallTimer("timeout");
        reconnectTimer = new CallTimer("reconnecting");
    }


    private void handleCallEnd(int callStatus) {
        // Statuses 5 to 7 leave the channel only if it was joined, then post "kill" at once.
        // Status 8 posts the busy text and then "kill" one second later, through a Handler on the
        // calling thread's Looper. Other values are ignored.
        switch (callStatus) {
            case 5:
            case 6:
            case 7:
                if (joined)
                    endCall();
                EventBus.getDefault().post("kill");
                break;
            case 8:
                EventBus.getDefault().post("User on another call");
                new Handler().postDelayed(() -> EventBus.getDefault().post("kill"), 1000);
                break;
        }
    }

    private void startForegroundNotification(String callUid) {

        // The phone comes from the locally stored user, else from the log already saved under
        // channelId, else it is null. For example, in startCall with a receiver not stored
        // locally, no log was saved first, so the phone is null. The new log then replaces or adds
        // the entry for channelId, using callType.
        if (peerId != null) {
            User callUser = DataRepository.getInstance().getUser(peerId);
            // a peer not stored locally keeps the phone its call log was stored with, if any
            CallLog2 stored = DataRepository.getInstance().getCallLog(channelId);
            String phone = callUser != null ? callUser.getPhone() : stored != null ? stored.getPhone() : null;
            /*creates a new call log for the local db*/
            CallLog2 callLog = new CallLog2(channelId, callUser, callType, new Date().getTime(), phone, isVideo);
            Notification notification = new NotificationBuilder(service).buildCallNotification(callUser, phone, channelId, isVideo, service.getNotificationId());
            service.startForeground(service.getNotificationId(), notification);
            DataRepository.getInstance().save(callLog);
        }
    }

    private void joinChannel(String token, String channelName) {
        // An empty token or exactly this literal becomes null. A null token, channel name or
        // signed-in uid skips the join silently, so the call stays unjoined.
        if (TextUtils.equals(token, "") || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            token = null;
        }
        if ((token != null) & (channelName != null) & (FirebaseHelper.getCurrentUid() != null))
            engine.joinChannelWithUserAccount(token, channelName, FirebaseHelper.getCurrentUid());
    }

    /*creates the rtc engine with its event handler*/
    private RtcEngine initEngine() {
        try {
            // Every call uses channel profile 0 with video enabled. Any creation failure is
            // rethrown unchecked, with its stack trace.
            engine = RtcEngine.create(service.getBaseContext(), service.getString(R.string.agora_app_id), rtcHandler);
            engine.setChannelProfile(0);
            engine.enableVideo();
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n"
                    + Log.getStackTraceString(e));
        }
        return engine;
    }

    public void endCall() {
        // Does nothing once releaseEngine has nulled the engine. Otherwise it leaves the channel,
        // clears joined, cancels running timers and silences the ringer. The call-log listener is
        // removed separately, through removeCallLogListener.
        if (engine != null) {
            leaveChannel();
            joined = false;
            if (isUiActive())
                cancelUiTimer();
            if (isTimeoutActive())
                cancelTimeoutTimer();
            if (isReconnecting())
                cancelReconnectTimer();

            if (ringer != null) {
                ringer.stopAll();
            }
        }
    }

    public void setupRemoteVideo(SurfaceView view, CallingActivity activity) {
        // The canvas is bound on the activity's UI thread, using whatever remoteUid holds when the
        // runnable runs.
        activity.runOnUiThread(() -> {
            engine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid));
        });
    }

    public void setSpeakerphone(Boolean speaker) {
        engine.setEnableSpeakerphone(speaker);
    }

    /*starts a new call & sends the data to firebase to the peer*/
    public void startCall(String callerUid, String receiverUid, Boolean isVideo, int callType) {
        this.isVideo = isVideo;
        this.callType = callType;
        this.peerId = receiverUid;

        // The push key is generated on the device and becomes the channel id for the RTC channel,
        // the call data and the call_logs entry.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        User receiver = DataRepository.getInstance().getUser(receiverUid);

        // A call log with the receiver is saved here only when the receiver is known locally;
        // startForegroundNotification saves the call's log either way.
        if (receiver != null) {
            long timestamp = new Date().getTime();
            CallLog2 callLog = new CallLog2(key, receiver, 1, timestamp, receiver.getPhone(), isVideo);
            DataRepository.getInstance().save(callLog);
        }

        /*initiate the call data {caller uid, receiver uid, channel id}*/
        Map<String, Object> data = new HashMap<>();
        data.put("caller_uid", callerUid);
        data.put("receiver_uid", receiverUid);
        data.put("channel_id", key);
        channelId = key;

        startForegroundNotification(receiverUid);

        /*sends the call data, then listens to the call log in the firebase realtime db*/
        FirebaseHelper.sendCallData(data, sent -> {
            if (sent) {
                // The listener is kept so removeCallLogListener can detach it. It is attached only
                // if sending succeeded; on failure nothing further happens.
                callLogListener = FirebaseHelper.addCallLogListener(key, callLog -> {
                    if (callLog != null) {
                        switch (callLog.getCall_status()) {
                            // Status 0 joins with the caller token stored in the log, and any
                            // status-0 update after the join is ignored.
                            case 0:
                                if (joined)
                                    return;
                                joinChannel(callLog.getCaller_token(), callLog.getChannel_id());
                                break;
                            case 2:
                                // Status 2 posts "Ringing.." and both cancels and stops the
                                // timeout timer.
                                EventBus.getDefault().post("Ringing..");
                                cancelTimeoutTimer();
                                stopTimeoutTimer();
                                break;
                            case 3:
                                EventBus.getDefault().post("Not Answered..");
                                break;
                            case 4:
                                cancelTimeoutTimer();
                                break;

                            // Statuses 5 to 8 go to handleCallEnd; any value not listed does
                            // nothing.
                            case 8:
                            case 5:
                            case 6:
                            case 7:
                                handleCallEnd(callLog.getCall_status());
                                break;
                        }
                    }
                });
            }
        });

    }

    /*answers an incoming call*/
    public void answerCall(String callerToken, String channelId, Boolean isVideo, int callType, String contactUid) {
        this.isVideo = isVideo;
        this.callType = callType;
        this.channelId = channelId;
        this.peerId = contactUid;
        // The receiver joins before the notification is built, and no database listener is
        // attached on this side.
        joinChannel(callerToken, channelId);
        startForegroundNotification(contactUid);
    }

    /*destroys the engine*/
    public void releaseEngine() {
        // RtcEngine.destroy is static. Nulling the field makes endCall a no-op. The other engine
        // methods here dereference it unchecked, so they must not be called after this.
        if (engine != null) {
            RtcEngine.destroy();
            engine = null;
        }
    }

    public void setupLocalVideo(SurfaceView view) {
        engine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    public void muteAudio(Boolean mute) {
        engine.muteLocalAudioStream(mute);
    }


    public String getChannelId() {
        return channelId;
    }

    public RingtonePlayer getRinger() {
        return ringer;
    }

    public CallingServiceNew getService() {
        return service;
    }

    public boolean isUiActive(){
        return  uiTimer.running;
    }

    public boolean isReconnecting(){
        return  reconnectTimer.running;
    }

    public boolean isTimeoutActive(){
        return  timeoutTimer.running;
    }
    public void leaveChannel() {
        engine.leaveChannel();
    }

    public void startUiTimer(){
        uiTimer.start();
    }

    public void muteVideo() {
        engine.muteLocalVideoStream(true);
    }

    public void unmuteVideo() {
        engine.muteLocalVideoStream(false);
    }

    public void stopUiTimer() {
        uiTimer.stop();
    }

    public void stopReconnectTimer() {
        reconnectTimer.stop();
    }

    public void stopTimeoutTimer() {
        timeoutTimer.stop();
    }

    public void removeCallLogListener(){
        // Detaches from call_logs/channelId, so it must run before channelId is set for another
        // call.
        if(callLogListener!=null)
            FirebaseDatabase.getInstance().getReference("call_logs/"+channelId).removeEventListener(callLogListener);
    }

    public void cancelUiTimer(){
        uiTimer.cancel();
    }

    public void cancelReconnectTimer(){
        reconnectTimer.cancel();
    }

    public void cancelTimeoutTimer(){
        timeoutTimer.cancel();
    }

    /**
     * Cancels only the timers that are running; onLeaveChannel calls this as its final cleanup.
     */
    public void cancelAllTimers(){
        if(isUiActive())
            cancelUiTimer();
        if(isTimeoutActive())
            cancelTimeoutTimer();
        if(isReconnecting())
            cancelReconnectTimer();
    }

    public void switchCamera() {
        engine.switchCamera();
    }
}
