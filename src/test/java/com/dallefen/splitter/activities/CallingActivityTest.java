/*
 * Drives the call screen and the call service together. setUp signs a user in, stores one peer and
 * creates CallingServiceNew, then registers the service's CallManager binder so that a bind from
 * the screen reaches that same instance. Tests steer a call by writing call_status into
 * call_logs/CHANNEL, delivering push data, firing the notification's PendingIntents and moving the
 * looper clock. They check the outcome through db(), the call log and the screen. MyApp's active
 * flag is static, so it is cleared before and after each test.
 */
package com.dallefen.splitter.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.services.CallingServiceNew;
import com.dallefen.splitter.utils.CallLauncher;
import com.dallefen.splitter.utils.CallManager;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.MyApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallingActivityTest extends AppTest {
    private CallingServiceNew service;
    /**
     * The service's binder; getChannelId gives the channel of the call just started.
     */
    private CallManager manager;

    @Before
    public void setUp() {
        MyApp.setActive(false);
        // Granted up front so the call screen has audio and camera access.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        signIn("+1 555 0100");
        User bob = new User();
        bob.setUid("bob");
        bob.setUserName("Bob");
        bob.setPhone("+1 555 0199");
        // The peer is stored locally so calls can look it up; callToAPeerNotStored covers a uid
        // that is absent.
        DataRepository.getInstance().save(bob);
        service = Robolectric.buildService(CallingServiceNew.class).create().get();
        manager = (CallManager) service.onBind(null);
        // Without this registration a bind from the activity would not reach the service built
        // above, and the screen and the service would not share one call.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), CallingServiceNew.class), manager);
    }

    @After
    public void callEnded() {
        MyApp.setActive(false);
    }

    private static CallingActivity screen(Intent intent) {
        CallingActivity a = Robolectric.buildActivity(CallingActivity.class, intent).setup().get();
        // Idling after setup lets the bind and the screen's database listeners deliver their first
        // values.
        idle();
        return a;
    }

    private CallingActivity outgoing() {
        // Opens the screen straight from an intent with call type 1 and the stored peer's uid,
        // bypassing CallLauncher and with no video extra.
        return screen(new Intent(app(), CallingActivity.class).putExtra("phone-call-type", 1).putExtra("uid", "bob"));
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_call_status)).getText().toString();
    }

    /**
     * updateChildren merges, so the log's other fields stay, and a null token leaves caller_token
     * untouched. The idle lets the screen's listener see the change before the next assertion.
     */
    private static void write(String ch, Object status, String token) {
        Map<String, Object> m = new HashMap<>();
        m.put("call_status", status);
        if (token != null)
            m.put("caller_token", token);
        FirebaseDatabase.getInstance().getReference("call_logs/" + ch).updateChildren(m);
        idle();
    }

    /**
     * The single-value listener fires only when the looper runs, so the idle must come before v[0]
     * is read. Values come back as strings: a stored 7 as "7", true as "true", and a missing path
     * as null.
     */
    public static String db(String path) {
        Object[] v = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                v[0] = s.getValue();
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return v[0] == null ? null : v[0].toString();
    }

    /**
     * All push values are strings; only the channel and the cancelled flag vary between calls.
     */
    private Map<String, String> push(String ch, boolean cancelled) {
        Map<String, String> m = new HashMap<>();
        m.put("channel_id", ch);
        m.put("caller_uid", "bob");
        m.put("channel_token", "tok");
        m.put("is_video", "false");
        m.put("is_call_canceled", String.valueOf(cancelled));
        m.put("caller_phone", "+1 555 0199");
        return m;
    }

    /* Cloud Messaging's part: the push goes to the service the app declares for MESSAGING_EVENT */
    private void receive(Map<String, String> data) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        // The service is found through the manifest's declaration for this action, so the test
        // follows whatever class the app registers.
        Class<?> receiver = Class.forName(app().getPackageManager().resolveService(event, 0).serviceInfo.name);
        FirebaseMessagingService s = (FirebaseMessagingService) Robolectric.buildService(receiver.asSubclass(Service.class)).create().get();
        s.onMessageReceived(new RemoteMessage.Builder("bob@fcm.googleapis.com").setData(data).build());
        idle();
    }

    private void action(PendingIntent p) {
        // Hands the PendingIntent's saved intent straight to the service, as the system would when
        // it fires.
        service.onStartCommand(shadowOf(p).getSavedIntent(), 0, 1);
        idle();
    }

    private static void idleFor(int seconds) {
        // Advances the looper clock and runs delayed work. Call durations follow this clock, so
        // idleFor(3) before hanging up gives a duration of 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test // outgoing video call: the record, the log, the notification, the statuses, the buttons, hanging up
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void outgoingCallRingsJoinsAndHangsUp() throws Exception {
        // A bare activity to launch from, so the intent CallLauncher starts can be taken from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new CallLauncher(from).startCall(true, "bob");
        CallingActivity a = screen(shadowOf(from).getNextStartedActivity());
        String ch = manager.getChannelId();
        assertEquals("bob", db("call_logs/" + ch + "/receiver_uid"));
        assertEquals(1, DataRepository.getInstance().getCallLog(ch).getType());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Statuses 2 and 3 only change the status text. Status 0 with a token joins the channel,
        // and joining writes is_video.
        write(ch, 2, null);
        assertEquals("Ringing..", text(a));
        write(ch, 3, null);
        assertEquals("Not Answered..", text(a));
        write(ch, 0, "tok");
        assertEquals("true", db("call_logs/" + ch + "/is_video"));
        // The remote user joining turns the text to Accepted and adds one view to the remote video
        // container.
        RtcEngine.joinRemoteUser(ch, "bob");
        idle();
        assertEquals("Accepted", text(a));
        Screens.save(a, "call");
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.remote_video_container)).getChildCount());
        for (int id : new int[]{R.id.btn_mute, R.id.btn_video}) {
            a.findViewById(id).performClick();
            assertTrue(a.findViewById(id).isSelected());
        }
        // the speaker, on as a video call starts, goes off and on again: Bluetooth SCO follows it
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        a.findViewById(R.id.btn_speaker).performClick();
        assertEquals(Arrays.asList(false, true), Arrays.asList(audio.isSpeakerphoneOn(), audio.isBluetoothScoOn()));
        a.findViewById(R.id.btn_speaker).performClick();
        assertEquals(Arrays.asList(true, false), Arrays.asList(audio.isSpeakerphoneOn(), audio.isBluetoothScoOn()));
        // Three seconds pass on the clock between joining and hanging up, giving the duration of 3
        // checked below.
        idleFor(3);
        a.findViewById(R.id.btn_end_call).performClick();
        idle();
        // Hanging up from this side writes 7 to the shared log and finishes the screen.
        assertEquals("7", db("call_logs/" + ch + "/call_status"));
        assertTrue(a.isFinishing());
        assertEquals(3, DataRepository.getInstance().getCallLog(ch).getDuration());
    }

    @Test // incoming call pushed: status 2 and the notification, whose actions open, answer and end the call; the caller hangs up
    public void incomingCallNotificationOpensAnswersAndEnds() throws Exception {
        // The log already holds the call with status 1 when the push arrives. The service then
        // moves it to 2 and shows a foreground notification.
        write("in1", 1, null);
        receive(push("in1", false));
        assertEquals("2", db("call_logs/in1/call_status"));
        Notification n = shadowOf(service).getLastForegroundNotification();
        action(n.contentIntent);
        // The service starts the screen through the application context, so the started intent is
        // read from the app's shadow.
        CallingActivity a = screen(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_answer_call).getVisibility());
        RtcEngine.joinRemoteUser("in1", "bob");
        // Action 0 answers: the answer button hides and the status becomes 4. Action 1 ends: the
        // status becomes 5, the screen finishes and the active flag drops.
        action(n.actions[0].actionIntent);
        assertEquals(View.GONE, a.findViewById(R.id.btn_answer_call).getVisibility());
        assertEquals("4", db("call_logs/in1/call_status"));
        assertEquals("Accepted", text(a));
        action(n.actions[1].actionIntent);
        assertEquals("5", db("call_logs/in1/call_status"));
        assertTrue(a.isFinishing());
        assertFalse(MyApp.isActive());

        // the next call, answered on its screen: the caller's engine leaves the channel after 5 s
        write("in4", 1, null);
        receive(push("in4", false));
        action(shadowOf(service).getLastForegroundNotification().contentIntent);
        CallingActivity b = screen(shadowOf(app()).getNextStartedActivity());
        // A second engine acts as the caller. It joins before the answer and leaves five clock
        // seconds later, and its leaving ends the call with duration 5.
        RtcEngine caller = RtcEngine.create(app(), "", new IRtcEngineEventHandler() {
        });
        caller.joinChannelWithUserAccount("tok", "in4", "bob");
        b.findViewById(R.id.btn_answer_call).performClick();
        idle();
        idleFor(5);
        caller.leaveChannel();
        idle();
        assertEquals(5, DataRepository.getInstance().getCallLog("in4").getDuration());
    }

    @Test // handleCallEnd: 5, 6 and 7 close the screen, a joined call also leaves its channel
    public void endStatusesCloseTheCallScreen() {
        for (int status : new int[]{5, 6, 7}) {
            // Each status gets a fresh screen and channel. Two seconds after joining, the end
            // status finishes the screen and stores duration 2.
            CallingActivity a = outgoing();
            String ch = manager.getChannelId();
            write(ch, 0, "tok");
            idleFor(2);
            write(ch, status, null);
            assertTrue(a.isFinishing());
            assertEquals(2, DataRepository.getInstance().getCallLog(ch).getDuration());
        }
    }

    @Test // a busy callee writes 8: the caller shows it, then closes a second later; a cancelled push closes the screen
    public void busyAndCancelledCalls() {
        CallingActivity a = outgoing();
        // With the active flag set, a push changes the status text at once, while finishing waits
        // for one more second on the clock.
        MyApp.setActive(true);
        service.handleCallPush(push(manager.getChannelId(), false));
        idle();
        assertEquals("User on another call", text(a));
        assertFalse(a.isFinishing());
        idleFor(1);
        assertTrue(a.isFinishing());

        // a call cancelled while only its notification is up takes the notification away: the next call rings
        MyApp.setActive(false);
        write("in2", 1, null);
        service.handleCallPush(push("in2", false));
        idle();
        service.handleCallPush(push("in2", true));
        idle();
        // Cancelling before the screen opens only stops the foreground notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        write("in3", 1, null);
        service.handleCallPush(push("in3", false));
        idle();
        // in3 still reaches status 2 after in2 was cancelled.
        assertEquals("2", db("call_logs/in3/call_status"));
        action(shadowOf(service).getLastForegroundNotification().contentIntent);
        CallingActivity b = screen(shadowOf(app()).getNextStartedActivity());
        // Once the screen is open, the cancelling push finishes it.
        service.handleCallPush(push("in3", true));
        idle();
        assertTrue(b.isFinishing());
    }

    @Test // a call to someone not stored on this phone starts: the call data is sent and the call's notification is up
    public void callToAPeerNotStored() {
        // The uid is not stored locally, yet the log names it as receiver and the notification
        // still goes up.
        screen(new Intent(app(), CallingActivity.class).putExtra("phone-call-type", 1).putExtra("uid", "carol"));
        assertEquals("carol", db("call_logs/" + manager.getChannelId() + "/receiver_uid"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test // joinChannel: an empty or placeholder token does not join
    public void joinChannelNeedsARealToken() {
        outgoing();
        String ch = manager.getChannelId();
        // Neither an empty token nor the literal placeholder string joins, so is_video is never
        // written. "tok" does join, and the value is false because this screen had no video extra.
        write(ch, 0, "");
        write(ch, 0, "#YOUR ACCESS TOKEN#");
        assertNull(db("call_logs/" + ch + "/is_video"));
        write(ch, 0, "tok");
        assertEquals("false", db("call_logs/" + ch + "/is_video"));
    }
}
