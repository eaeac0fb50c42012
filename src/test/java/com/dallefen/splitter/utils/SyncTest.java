package com.dallefen.splitter.utils;

import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.types.MessageTypes;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.model.ProgressEvent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends AppTest {

    final DataRepository repo = DataRepository.getInstance();
    final List<ProgressEvent> progress = new ArrayList<>();
    final List<Boolean> results = new ArrayList<>();
    String me;

    @Subscribe
    public void on(ProgressEvent event) {
        progress.add(event);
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

    static File file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 7);
        return Files.write(f.toPath(), bytes).toFile();
    }

    ChatMessage message(String id, int type, String content, String localPath) {
        ChatMessage m = new ChatMessage(id, "bob", MessageTypes.isOutgoingMedia(type) ? me : "bob", "bob", type, content, "1");
        m.setLocalPath(localPath);
        m.setStatus(1);
        repo.saveMessage(m);
        m = repo.getMessage(id, "bob");
        MediaTransferManager.startTransfer(m, app(), results::add);
        return m;
    }

    @Test // start() marks online and follows the connection; stop() writes last seen and stops following
    public void connectionMonitor() {
        me = signIn("+1 555 0100");
        ConnectionMonitor monitor = new ConnectionMonitor();
        monitor.start();
        assertEquals("Online", db("presence/" + me));
        FirebaseDatabase.getInstance().goOffline();
        assertTrue(db("presence/" + me) instanceof Long);
        FirebaseDatabase.getInstance().goOnline();
        assertEquals("Online", db("presence/" + me));
        monitor.stop();
        FirebaseDatabase.getInstance().goOffline();
        FirebaseDatabase.getInstance().goOnline();
        assertTrue(db("presence/" + me) instanceof Long);
    }

    @Test // joins report the newest user with its slot, leaves the one shown next, the last leave the removal
    public void participantTracker() {
        me = signIn("+1 555 0100");
        List<User> users = new ArrayList<>();
        for (String uid : new String[]{"a", "b"}) {
            User u = new User();
            u.setUid(uid);
            users.add(u);
        }
        List<String> log = new ArrayList<>();
        ParticipantTracker tracker = new ParticipantTracker(users, "ch", new ParticipantTracker.Callback() {
            public void onUserAssigned(int slot, String key, User user) { log.add(slot + user.getUid()); }
            public void onUserRemoved(String key) { log.add("-" + key); }
        });
        for (String change : new String[]{"a1", "b2", me + "3", "b0", "a0"}) {
            ref("channels/ch/" + change.substring(0, change.length() - 1)).setValue(change.charAt(change.length() - 1) - '0');
            idle();
        }
        tracker.stop();
        ref("channels/ch/a").setValue(1);
        idle();
        assertEquals(Arrays.asList("1a", "2b", "1a", "-ch"), log);
    }

    @Test // text/location/compressed synced, other own media uploaded then recorded, incoming downloaded
    public void startTransfer() throws Exception {
        me = signIn("+1 555 0100");
        EventBus.getDefault().register(this);
        file(FirebaseStorage.getFolderForTest(), "images/in.jpg", 100_000);
        File photo = file(app().getCacheDir(), "photo.jpg", 10);
        ChatMessage text = message("t", 1, "hi", null), location = message("l", 18, "1,2", null);
        ChatMessage video = new ChatMessage("v", "bob", me, "bob", 5, "videos/v.mp4", "1");
        video.setCompressed(true);
        repo.saveMessage(video);
        MediaTransferManager.startTransfer(video = repo.getMessage("v"), app(), results::add);
        ChatMessage up = message("u", 2, null, photo.getPath()), in = message("i", 4, "images/in.jpg", null);
        idle();
        assertEquals(Arrays.asList(true, true, true, true, true), results);
        assertEquals("hi", ((Map<?, ?>) db("messages/" + me + "/bob/t")).get("content"));
        assertTrue(text.getMessageStat() == 1 && location.getMessageStat() == 1 && video.getMessageStat() == 1);
        assertEquals(2, up.getStatus());
        String remote = (String) ((Map<?, ?>) db("messages/" + me + "/bob/u")).get("content");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(FirebaseStorage.getFolderForTest(), remote).toPath()));
        assertEquals(2, in.getStatus());
        assertEquals(100_000, new File(in.getLocalPath()).length());
        assertEquals(100, progress.get(progress.size() - 1).getProgress());
        assertTrue(MediaTransferManager.progressMap.isEmpty() && MediaTransferManager.downloadTasks.isEmpty());
    }

    @Test // a received video the preview cannot read is re-encoded by ffmpeg and stored
    public void receivedVideoIsConverted() throws Exception {
        me = signIn("+1 555 0100");
        File remote = new File(FirebaseStorage.getFolderForTest(), "videos/clip.mov");
        remote.getParentFile().mkdirs();
        new ProcessBuilder("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "testsrc=d=1:s=32x32", "-f", "mov", remote.getPath())
                .start().waitFor();
        File local = new File(app().getFilesDir(), "media/Videos/clip.mp4");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(local.getPath()), new RuntimeException());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChatMessage video = message("v", 10, "videos/clip.mov", null);
        idle();
        assertEquals(2, video.getStatus());
        assertTrue(video.getLocalPath().matches(".*/media/Videos/VID-\\d+\\.mp4") && new File(video.getLocalPath()).length() > 0);
    }

    @Test // cancel: status 4, partial file gone; failure: status 3 and the callback told
    public void cancelledAndFailedTransfers() throws Exception {
        me = signIn("+1 555 0100");
        EventBus.getDefault().register(this);
        file(FirebaseStorage.getFolderForTest(), "images/big.jpg", 300_000);
        ChatMessage down = message("d", 4, "images/big.jpg", null);
        ChatMessage up = message("u", 2, null, file(app().getCacheDir(), "big.jpg", 300_000).getPath());
        while (progress.size() < 2) shadowOf(getMainLooper()).runOneTask();
        MediaTransferManager.cancelDownload(down);
        MediaTransferManager.cancelUpload(up);
        ChatMessage missing = message("m", 4, "images/none.jpg", null);
        ChatMessage gone = message("g", 2, null, "/nowhere/x.jpg");
        idle();
        assertEquals(Arrays.asList(true, true, false, false), results);
        assertEquals(Arrays.asList(4, 4, 3, 3), Arrays.asList(down.getStatus(), up.getStatus(), missing.getStatus(), gone.getStatus()));
        assertEquals(0, new File(app().getFilesDir(), "media/Images").list().length);
        assertTrue(MediaTransferManager.uploadTasks.isEmpty() && MediaTransferManager.downloadTasks.isEmpty());
    }
}
