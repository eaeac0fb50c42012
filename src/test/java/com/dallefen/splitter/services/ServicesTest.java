/*
 * Tests NetworkService actions, the resync InternetConnectedListener runs when the database
 * reconnects, and AudioService playback control, all under Robolectric with a Visualizer shadow.
 * The test instance registers on the default EventBus and records every posted event in order. The
 * helpers save a chat message with bob and start NetworkService with the full set of extras, so
 * any action finds what it reads. ShadowVisualizer supplies a capture size range and counts
 * releases in a static field that the audio test resets.
 */
package com.dallefen.splitter.services;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;

import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.ContactRecord;
import com.dallefen.splitter.model.realms.GroupEvent;
import com.dallefen.splitter.model.realms.LoanRecord;
import com.dallefen.splitter.model.realms.PaymentRecord;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.MyApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.AudioProgressEvent;
import app.model.AudioStartEvent;
import app.model.AudioStopEvent;
import app.model.Event;
import app.model.Item;
import app.model.Tag;

import static android.os.Looper.getMainLooper;
import static com.dallefen.splitter.utils.SyncTest.db;
import static com.dallefen.splitter.utils.SyncTest.file;
import static com.dallefen.splitter.utils.SyncTest.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applies the Visualizer shadow to every test in this class.
 */
@Config(shadows = ServicesTest.ShadowVisualizer.class)
public class ServicesTest extends AppTest {

    @Implements(Visualizer.class) // Robolectric has no Visualizer engine
    public static class ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }

        /**
         * Static because each Visualizer gets its own shadow instance; it outlives a single test,
         * so the audio test sets it to zero first.
         */
        static int released;

        @Implementation
        protected void release() { released++; }
    }

    final DataRepository repo = DataRepository.getInstance();
    final List<Object> events = new ArrayList<>();
    String me;

    @Subscribe
    public void on(Object event) { events.add(event); }

    /**
     * Throws if no event has been recorded yet.
     */
    Object last() { return events.get(events.size() - 1); }

    ChatMessage save(String id, String from, int type, String content) {
        repo.saveMessage(new ChatMessage(id, "bob", from, "bob", type, content, "1"));
        // Returns the copy read back from the repository, so later assertions see the stored
        // object.
        return repo.getMessage(id);
    }

    void start(NetworkService s, String action, String id, String chat) {
        // Every action gets the same extras whether or not it uses them: stat 3, the chat id
        // reused as the group id, and a group event built from bob, 2 and the current user.
        s.onStartCommand(new Intent("intent-action-" + action).putExtra("messageId", id).putExtra("extra-chat-id", chat).putExtra("my_uid", me)
                .putExtra("stat", 3).putExtra("extra-group-id", chat).putExtra("extra-group-event", new GroupEvent("bob", 2, me)), 0, 1);
        idle();
    }

    @Test // each NetworkService action reaches its effect
    public void networkService() throws Exception {
        me = signIn("+1 555 0100");
        EventBus.getDefault().register(this);
        // Groups g1 to g3 are named after their ids; only g3 is listed among the user's groups,
        // and broadcast b1 includes bob.
        for (String g : new String[]{"g1", "g2", "g3"}) ref("groups/" + g + "/info/name").setValue(g);
        ref("userGroups/" + me + "/g3").setValue(true);
        ref("broadcasts/" + me + "/b1/users/bob").setValue(true);
        NetworkService s = Robolectric.buildService(NetworkService.class).create().get();
        start(s, "update-group", null, "g1");
        assertEquals(9999, repo.getMessagesForUser("g1").get(0).getType());
        start(s, "fetch-and-create-group", null, "g2");
        assertEquals("g2", repo.getUser("g2").getUserName());
        start(s, "fetch-user-groups", null, null);
        assertTrue(repo.getUser("g3").isGroupBool() && repo.getUser("b1").isBroadcastBool());
        // Fetching the user's groups must set the groups-synced flag and post a Tag as the last
        // event.
        assertTrue(DefaultAvatars.isGroupsSynced() && last() instanceof Tag);

        // The reply is written under messages/<me>/bob, the local stat becomes 1, and a push
        // request for bob is stored.
        start(s, "handle-reply", save("m1", me, 1, "hi").getMessageId(), "bob");
        assertEquals("hi", ((Map<?, ?>) db("messages/" + me + "/bob/m1")).get("content"));
        assertEquals(1, repo.getMessage("m1").getMessageStat());
        assertNotNull(db("push_requests/bob"));
        repo.savePendingMessageState(me, save("m2", "bob", 3, "yo").getMessageId(), 3);
        start(s, "update-message-state", "m2", "bob");
        assertEquals(3L, ((Number) db("messageStateUpdates/" + me + "/m2")).longValue());
        assertEquals(3, repo.getMessage("m2").getMessageStat());
        assertTrue(repo.getPendingMessageStates().isEmpty());
        // From here state updates are refused, so m5's update stays pending with stat 3. Voice
        // states use a different path, so the later voice update still succeeds.
        FirebaseDatabase.getInstance().denyWritesForTest("messageStateUpdates");
        start(s, "update-message-state", save("m5", "bob", 3, "no").getMessageId(), "bob");
        assertEquals("m5", repo.getPendingMessageStates().get(0).getMessageId());
        assertEquals(3, repo.getPendingMessageStates().get(0).getStat());
        start(s, "update-voice-message-state", save("m3", "bob", 12, "v").getMessageId(), "bob");
        assertEquals(true, db("voiceMessageStateUpdates/" + me + "/m3"));
        assertTrue(repo.getMessage("m3").isVoiceMessageSeen());

        // A 3-byte file at images/a.jpg in the storage folder; after the retry, m4's status moves
        // from 1 to 2 and its local copy has the same 3 bytes.
        file(FirebaseStorage.getFolder(), "images/a.jpg", 3);
        ChatMessage m4 = save("m4", "bob", 4, "images/a.jpg");
        repo.setStatus("m4", 1);
        start(s, "retry", "m4", "bob");
        assertEquals(2, m4.getStatus());
        assertEquals(3, new File(m4.getLocalPath()).length());
    }

    @Test // on reconnect groups, loans, payments and contacts are re-sent and the user is online; onDisconnect writes last seen
    public void internetConnectedListener() {
        me = signIn("+1 555 0100");
        MyApp.show();
        ServiceController<InternetConnectedListener> service = Robolectric.buildService(InternetConnectedListener.class).create().startCommand(0, 1);
        idle();
        FirebaseDatabase.getInstance().goOffline();
        // Going offline triggers the disconnect write, so presence becomes a Long.
        assertTrue(db("presence/" + me) instanceof Long);
        // Each record below is saved locally while offline and must be sent once the database
        // comes back online.
        ChatMessage g = new ChatMessage("m1", "g1", me, "g1", 1, "hi", "1");
        g.setGroup("g1", "Trip", me);
        repo.saveMessage(g);
        repo.save(new LoanRecord("l1", "g1", 5));
        repo.save(new PaymentRecord("p1", "l1"));
        // The contact's phone maps to bob remotely, so syncing the pending contact also creates
        // the local user bob.
        ref("uidByPhone/+15550101").setValue("bob");
        ref("users/bob/phone").setValue("+15550101");
        repo.save(new ContactRecord("c1", 2, "+15550101"));
        FirebaseDatabase.getInstance().goOnline();
        assertEquals("Online", db("presence/" + me));
        assertEquals("hi", ((Map<?, ?>) db("groupsMessages/g1/m1")).get("content"));
        assertEquals(5.0, ((Number) db("groups/g1/loans/l1/amount")).doubleValue(), 0);
        assertEquals(me, db("payments/l1/p1/payer"));
        assertTrue(repo.getLoans().isEmpty() && repo.getPaymentRecords().isEmpty() && repo.getPendingContacts().isEmpty());
        assertNotNull(repo.getUser("bob"));
        service.destroy(); // a reconnect before its restart syncs nothing, after it the pending loan
        repo.save(new LoanRecord("l2", "g1", 7));
        FirebaseDatabase.getInstance().goOffline();
        FirebaseDatabase.getInstance().goOnline();
        idle();
        assertEquals(1, repo.getLoans().size());
        // The restarted service sends the pending loan on its own, with no further reconnect,
        // while the database is already online.
        Robolectric.buildService(InternetConnectedListener.class).create().startCommand(0, 1);
        idle();
        assertTrue(repo.getLoans().isEmpty());
    }

    AudioService play(String id, File file) {
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        // The pos extra 4 comes back later as the position on the completion event.
        s.onStartCommand(new Intent("start_play").putExtra("id", id).putExtra("url", file.getPath()).putExtra("pos", 4), 0, 1);
        return s;
    }

    @Test // start_play posts start, progress and completion, seek_to moves, a duck lowers the player only; stop_audio and an unplug stop; each ending releases its visualizer; a missing or unreadable file posts the error and gives the focus back
    public void audioService() throws Exception {
        EventBus.getDefault().register(this);
        ShadowVisualizer.released = 0;
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        File f = file(app().getFilesDir(), "a.m4a", 1);
        // Registers a 2000 ms duration for this path, so the shadow player can prepare the file
        // and the start event carries that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioService s = play("m1", f);
        assertEquals(2000, ((AudioStartEvent) events.get(0)).getDuration());
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A duck must lower only the player's volume below 1 and leave the stream volume
        // unchanged; regaining focus restores the player to 1.
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(s.mediaPlayer).getLeftVolume() < 1);
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1, shadowOf(s.mediaPlayer).getLeftVolume(), 0);
        s.onStartCommand(new Intent("seek_to").putExtra("id", "m1").putExtra("progress", 1500), 0, 1);
        idle();
        assertEquals(1500, s.mediaPlayer.getCurrentPosition());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(last() instanceof AudioProgressEvent);
        // 900 ms after the seek to 1500, the 2000 ms clip has passed its end, so the last event is
        // the completion Item with id m1 and position 4.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("m1", ((Item) last()).getMediaId());
        assertEquals(4, ((Item) last()).getPosition());

        // Each play builds a new service; stop_audio must post a stop event for m2 and halt
        // playback.
        s = play("m2", f);
        s.onStartCommand(new Intent("stop_audio"), 0, 1);
        assertEquals("m2", ((AudioStopEvent) last()).getMediaId());
        assertFalse(s.isPlaying());
        s = play("m3", f);
        // A headsetstate_changed extra of 0 is handled as an unplug and stops m3 the same way.
        s.onStartCommand(new Intent().putExtra("headsetstate_changed", 0), 0, 1);
        assertEquals("m3", ((AudioStopEvent) last()).getMediaId());
        assertFalse(s.isPlaying());
        // Three releases: one each for m1's completion, m2's stop and m3's unplug.
        assertEquals(3, ShadowVisualizer.released);
        // For a missing file the service itself must be the last abandoned focus listener, meaning
        // it gave the focus back, and it must post an Event.
        assertSame(play("m4", new File("none.m4a")), shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertTrue(last() instanceof Event);
        File bad = file(app().getFilesDir(), "b.m4a", 1);
        // Makes the shadow player throw IOException for this path; events are cleared first, so
        // the final check sees only what m5 posted.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException());
        events.clear();
        assertSame(play("m5", bad), shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertTrue(last() instanceof Event);
    }
}
