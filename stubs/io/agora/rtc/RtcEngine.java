/* Stand-in for io.agora.rtc.RtcEngine (Agora RTC SDK, a native calls engine with its servers, which cannot run on this
 * JVM): a plain in-process calls engine. Engines that join the same channel name meet each other (onUserJoined /
 * onUserOffline / onUserMuteAudio); no audio or video flows, but the speakerphone is routed on the device's AudioManager
 * as the engine does. Callbacks are delivered on the main looper.
 * Test hook (an extra static): joinRemoteUser puts a user of another device into a channel. */
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    /* the users of each channel by uid: the engine of a local user, or null for a user of another device */
    private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new HashMap<>();
    private static final Map<String, Integer> ACCOUNTS = new HashMap<>();
    private static int nextUid = 1000;
    private static RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private final AudioManager audioManager;
    /**
     * Every callback is posted to the main looper here, while the SDK calls its handler on its own
     * internal thread, so the handler code runs on a different thread than it would with the real
     * SDK.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private long joinedAt;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.handler = handler;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * appId is never read, so any value creates an engine, while the SDK uses it to identify the
     * project.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || handler == null)
            throw new IllegalArgumentException("context and handler are required");
        current = new RtcEngine(context, handler);
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current = null;
        }
    }

    /**
     * The profile is ignored and 0 is always returned.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    /**
     * No capture or rendering starts; this only returns 0.
     */
    public int enableVideo() {
        return 0;
    }

    /**
     * The token is never checked, so any value, null included, can join; the SDK uses the token to
     * authorise the join.
     */
    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        if (userAccount == null || userAccount.isEmpty())
            return ERR_INVALID_ARGUMENT;
        return join(channelName, uidOf(userAccount), userAccount);
    }

    private static synchronized int uidOf(String userAccount) {
        Integer id = ACCOUNTS.get(userAccount);
        if (id == null) {
            id = nextUid++;
            ACCOUNTS.put(userAccount, id);
        }
        return id;
    }

    private int join(String channelName, int userUid, String userAccount) {
        List<Integer> others;
        synchronized (RtcEngine.class) {
            if (channelName == null || channelName.isEmpty())
                return ERR_INVALID_ARGUMENT;
            if (channel != null)
                return ERR_JOIN_CHANNEL_REJECTED;
            channel = channelName;
            uid = userUid;
            joinedAt = SystemClock.elapsedRealtime();
            Map<Integer, RtcEngine> users = CHANNELS.get(channelName);
            if (users == null) {
                users = new LinkedHashMap<>();
                CHANNELS.put(channelName, users);
            }
            others = new ArrayList<>(users.keySet());
            users.put(uid, this);
        }
        final int myUid = uid;
        post(h -> {
            h.onConnectionStateChanged(2, 0);
            h.onConnectionStateChanged(3, 1);
            h.onJoinChannelSuccess(channelName, myUid, 0);
            h.onLocalUserRegistered(myUid, userAccount);
            for (int other : others)
                h.onUserJoined(other, 0);
        });
        userJoined(channelName, myUid, this);
        return 0;
    }

    public int leaveChannel() {
        String left;
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        synchronized (RtcEngine.class) {
            if (channel == null)
                return 0;
            left = channel;
            Map<Integer, RtcEngine> users = CHANNELS.get(left);
            stats.users = users.size();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
            channel = null;
        }
        post(h -> {
            h.onLeaveChannel(stats);
            h.onConnectionStateChanged(1, 5);
        });
        userLeft(left, uid);
        return 0;
    }

    /* tells the other users of the channel that a user joined, and everyone there the channel's stats */
    private static void userJoined(String channelName, int uid, RtcEngine engine) {
        List<RtcEngine> others = new ArrayList<>();
        synchronized (RtcEngine.class) {
            for (RtcEngine other : CHANNELS.get(channelName).values())
                if (other != null && other != engine)
                    others.add(other);
        }
        for (RtcEngine other : others)
            other.post(h -> h.onUserJoined(uid, 0));
        reportStats(channelName);
    }

    private static void userLeft(String channelName, int uid) {
        List<RtcEngine> others = new ArrayList<>();
        synchronized (RtcEngine.class) {
            Map<Integer, RtcEngine> users = CHANNELS.get(channelName);
            users.remove(uid);
            for (RtcEngine other : users.values())
                if (other != null)
                    others.add(other);
            if (users.isEmpty())
                CHANNELS.remove(channelName);
        }
        for (RtcEngine other : others)
            other.post(h -> h.onUserOffline(uid, 0));
        reportStats(channelName);
    }

    private static void reportStats(String channelName) {
        synchronized (RtcEngine.class) {
            Map<Integer, RtcEngine> users = CHANNELS.get(channelName);
            if (users == null)
                return;
            for (RtcEngine engine : users.values()) {
                if (engine == null)
                    continue;
                IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
                stats.users = users.size();
                stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - engine.joinedAt) / 1000);
                engine.post(h -> h.onRtcStats(stats));
            }
        }
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        if (remote == null)
            return ERR_INVALID_ARGUMENT;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        List<RtcEngine> others = new ArrayList<>();
        synchronized (RtcEngine.class) {
            if (channel != null)
                for (RtcEngine other : CHANNELS.get(channel).values())
                    if (other != null && other != this)
                        others.add(other);
        }
        final int myUid = uid;
        for (RtcEngine other : others)
            other.post(h -> h.onUserMuteAudio(myUid, muted));
        return 0;
    }

    /**
     * Nothing is sent to the other users of the channel, while the SDK reports the video mute to
     * them.
     */
    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);
        return 0;
    }

    /**
     * No camera exists here, so this only returns 0.
     */
    public int switchCamera() {
        return 0;
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    private void post(Event event) {
        mainHandler.post(() -> event.deliver(handler));
    }

    // ---- test hooks: a user of another device in a channel ----

    /* puts the user of another device into the channel; returns the user's uid */
    public static int joinRemoteUser(String channelName, String userAccount) {
        int id = uidOf(userAccount);
        synchronized (RtcEngine.class) {
            Map<Integer, RtcEngine> users = CHANNELS.get(channelName);
            if (users == null) {
                users = new LinkedHashMap<>();
                CHANNELS.put(channelName, users);
            }
            users.put(id, null);
        }
        userJoined(channelName, id, null);
        return id;
    }
}
