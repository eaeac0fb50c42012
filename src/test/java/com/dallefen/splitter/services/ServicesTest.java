package com.dallefen.splitter.services;

import android.content.Intent;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.AudioProgressEvent;
import app.model.AudioStartEvent;
import app.model.AudioStopEvent;
import app.model.Event;
import app.model.Item;
import app.model.Tag;

import static org.junit.Assert.assertArrayEquals;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ServicesTest.ShadowVisualizer.class)
public class ServicesTest extends AppTest {

    @Implements(Visualizer.class) // Robolectric has no Visualizer engine
    public static class ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }
    }

    final DataRepository repo = DataRepository.getInstance();
    final List<Object> events = new ArrayList<>();
    String me;

    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    static Object db(String path) {
        Object[] value = {null};
        idle();
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return value[0];
    }

    static void group(String gid, String name, String... uids) {
        Map<String, Object> users = new HashMap<>();
        for (String uid : uids) users.put(uid, true);
        ref("groups/" + gid + "/users").setValue(users);
        ref("groups/" + gid + "/info/name").setValue(name);
    }

    ChatMessage save(String id, String chat, String from, int type, String content) {
        ChatMessage m = new ChatMessage(id, chat, from, chat, type, content, "1");
        repo.saveMessage(m);
        return repo.getMessage(id, chat);
    }

    void start(NetworkService s, String action, String messageId, String chat) {
        s.onStartCommand(new Intent(action).putExtra("messageId", messageId).putExtra("extra-chat-id", chat)
                .putExtra("my_uid", me).putExtra("stat", 3).putExtra("extra-group-id", chat)
                .putExtra("extra-group-event", new GroupEvent("bob", 2, "carl")), 0, 1);
        idle();
    }

    @Test // each NetworkService action reaches its effect
    public void networkServiceActions() throws Exception {
        me = signIn("+1 555 0100");
        EventBus.getDefault().register(this);
        group("g1", "Trip", me, "bob");
        group("g2", "Home", me);
        ref("userGroups/" + me + "/g3").setValue(true);
        group("g3", "Work", me);
        ref("broadcasts/" + me + "/b1/name").setValue("News");
        ref("broadcasts/" + me + "/b1/users/bob").setValue(true);
        NetworkService s = Robolectric.buildService(NetworkService.class).create().get();

        start(s, "intent-action-update-group", null, "g1");
        assertTrue(repo.getUser("g1").isGroupBool());
        assertEquals(9999, repo.getMessagesForUser("g1").get(0).getType());
        start(s, "intent-action-fetch-and-create-group", null, "g2");
        assertEquals("Home", repo.getUser("g2").getUserName());
        start(s, "intent-action-fetch-user-groups", null, null);
        assertTrue(repo.getUser("g3").isGroupBool() && repo.getUser("b1").isBroadcastBool());
        assertTrue(DefaultAvatars.isGroupsSynced() && events.get(events.size() - 1) instanceof Tag);

        save("m1", "bob", me, 1, "hi");
        start(s, "intent-action-handle-reply", "m1", "bob");
        assertEquals("hi", ((Map<?, ?>) db("messages/" + me + "/bob/m1")).get("content"));
        assertEquals(1, repo.getMessage("m1").getMessageStat());
        assertNotNull(db("push_requests/bob"));

        save("m2", "bob", "bob", 3, "yo");
        repo.savePendingMessageState(me, "m2", 3);
        start(s, "intent-action-update-message-state", "m2", "bob");
        assertEquals(3L, ((Number) db("messageStateUpdates/" + me + "/m2")).longValue());
        assertEquals(3, repo.getMessage("m2").getMessageStat());
        assertTrue(repo.getPendingMessageStates().isEmpty());
        save("m3", "bob", "bob", 12, "voice/v.m4a");
        start(s, "intent-action-update-voice-message-state", "m3", "bob");
        assertEquals(true, db("voiceMessageStateUpdates/" + me + "/m3"));
        assertTrue(repo.getMessage("m3").isVoiceMessageSeen());

        File remote = new File(FirebaseStorage.getFolderForTest(), "images/a.jpg");
        remote.getParentFile().mkdirs();
        Files.write(remote.toPath(), new byte[]{1, 2, 3});
        ChatMessage m4 = save("m4", "bob", "bob", 4, "images/a.jpg");
        repo.setStatus("m4", 1);
        start(s, "intent-action-retry", "m4", "bob");
        assertEquals(2, m4.getStatus());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(m4.getLocalPath()).toPath()));
    }

    @Test // on reconnect: groups, loans, payments and contacts re-sent, user online; onDisconnect last seen
    public void internetConnectedListenerResendsOnReconnect() {
        me = signIn("+1 555 0100");
        MyApp.show();
        Robolectric.buildService(InternetConnectedListener.class).create().startCommand(0, 1);
        idle();
        FirebaseDatabase.getInstance().goOffline();
        idle();
        assertTrue(db("presence/" + me) instanceof Long);
        ChatMessage g = new ChatMessage("m1", "g1", me, "g1", 1, "hi", "1");
        g.setGroup("g1", "Trip", me);
        repo.saveMessage(g);
        repo.save(new LoanRecord("l1", "g1", 5));
        repo.save(new PaymentRecord("p1", "l1"));
        ref("uidByPhone/+15550101").setValue("bob");
        ref("users/bob/phone").setValue("+15550101");
        repo.save(new ContactRecord("c1", 2, "+15550101"));
        FirebaseDatabase.getInstance().goOnline();
        idle();
        assertEquals("Online", db("presence/" + me));
        assertEquals("hi", ((Map<?, ?>) db("groupsMessages/g1/m1")).get("content"));
        assertEquals(5.0, ((Number) db("groups/g1/loans/l1/amount")).doubleValue(), 0);
        assertEquals(me, db("payments/l1/p1/payer"));
        assertTrue(repo.getLoans().isEmpty() && repo.getPaymentRecords().isEmpty());
        assertTrue(repo.getPendingContacts().isEmpty());
        assertNotNull(repo.getUser("bob"));
    }

    AudioService audio(String id, File file) {
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        s.onStartCommand(new Intent("start_play").putExtra("id", id).putExtra("url", file.getPath()).putExtra("pos", 4), 0, 1);
        return s;
    }

    @Test // start_play plays posting start, progress and completion; seek_to moves the playing file
    public void audioServicePlays() throws Exception {
        EventBus.getDefault().register(this);
        File f = new File(app().getFilesDir(), "a.m4a");
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioService s = audio("m1", f);
        assertEquals(2000, ((AudioStartEvent) events.get(0)).getDuration());
        s.onStartCommand(new Intent("seek_to").putExtra("id", "m1").putExtra("progress", 1500), 0, 1);
        assertEquals(1500, s.mediaPlayer.getCurrentPosition());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(events.get(events.size() - 1) instanceof AudioProgressEvent);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Item done = (Item) events.get(events.size() - 1);
        assertEquals("m1", done.getLabel());
        assertEquals(4, done.getIndex());
    }

    @Test // stop_audio and a headset unplug stop playback; a missing file posts the error event
    public void audioServiceStopsAndFails() throws Exception {
        EventBus.getDefault().register(this);
        File f = new File(app().getFilesDir(), "a.m4a");
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioService s = audio("m1", f);
        s.onStartCommand(new Intent("stop_audio"), 0, 1);
        assertEquals("m1", ((AudioStopEvent) events.get(events.size() - 1)).getMediaId());
        assertFalse(s.isPlaying());
        s = audio("m2", f);
        s.onStartCommand(new Intent().putExtra("headsetstate_changed", 0), 0, 1);
        assertEquals("m2", ((AudioStopEvent) events.get(events.size() - 1)).getMediaId());
        assertFalse(s.isPlaying());
        audio("m3", new File(f.getParent(), "none.m4a"));
        assertTrue(events.get(events.size() - 1) instanceof Event);
    }
}
