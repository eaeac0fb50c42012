/*
 * Exercises the sync layer under the Robolectric and Firebase setup of AppTest: presence as
 * screens come and go, participant slots in a channel, media transfers up and down, video
 * conversion through ffmpeg, user photo sync and one-shot listeners. Each test signs in and writes
 * through DataRepository or database references. It then drains pending work with idle() before
 * reading values back through db(). Remote files are plain files under
 * FirebaseStorage.getFolder(), so a test seeds a download by writing one there and checks an
 * upload by reading one back.
 */
package com.dallefen.splitter.utils;

import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.activities.ProfilePhotoActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.model.ProgressEvent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends AppTest {

    /**
     * send saves each message here and reads it back from here before starting its transfer.
     */
    final DataRepository repo = DataRepository.getInstance();
    /**
     * Filled only after a test registers this object with EventBus.
     */
    final List<ProgressEvent> progress = new ArrayList<>();
    /**
     * Gets one entry per transfer callback, in the order the callbacks arrive.
     */
    final List<Boolean> results = new ArrayList<>();
    /**
     * Holds the uid from signIn and must be set before send, which uses it as the sender of
     * outgoing media.
     */
    String me;

    @Subscribe
    public void on(ProgressEvent event) { progress.add(event); }

    public static DatabaseReference ref(String path) { return FirebaseDatabase.getInstance().getReference(path); }

    /**
     * The idle before the listener flushes earlier writes, and the idle after lets the
     * single-value callback run, so the array slot is filled by return. A cancelled read leaves
     * null.
     */
    public static Object db(String path) {
        Object[] value = {null};
        idle();
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return value[0];
    }

    /**
     * Creates any missing parent folders and writes size zero bytes. Only the length matters to
     * the assertions.
     */
    public static File file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), new byte[size]).toFile();
    }

    /**
     * Outgoing media types are sent by me and all others by bob. Compressed messages start at
     * status 0 and the rest at 1. The copy read back from the repository is what startTransfer
     * receives and what the test asserts on.
     */
    ChatMessage send(String id, int type, String content, String localPath, boolean compressed) {
        ChatMessage m = new ChatMessage(id, "bob", MessageTypes.isOutgoingMedia(type) ? me : "bob", "bob", type, content, "1");
        m.setLocalPath(localPath);
        m.setCompressed(compressed);
        m.setStatus(compressed ? 0 : 1);
        repo.saveMessage(m);
        MediaTransferManager.startTransfer(m = repo.getMessage(id), app(), results::add);
        return m;
    }

    @Test // a screen shown marks the app visible and the user online, following the connection; once it goes, last seen and no following
    public void connectionMonitor() {
        me = signIn("+1 555 0100");
        ActivityController<ProfilePhotoActivity> screen = Robolectric.buildActivity(ProfilePhotoActivity.class).setup();
        FirebaseDatabase fb = FirebaseDatabase.getInstance();
        assertTrue(MyApp.isVisible());
        assertEquals("Online", db("presence/" + me));
        fb.goOffline();
        // Offline, the presence value stops being Online and becomes a number. Going online with
        // the screen still shown brings Online back.
        assertTrue(db("presence/" + me) instanceof Long);
        fb.goOnline();
        assertEquals("Online", db("presence/" + me));
        // After the screen pauses and stops, a reconnect no longer restores Online, so the value
        // read stays a number.
        screen.pause().stop();
        assertFalse(MyApp.isVisible());
        fb.goOffline();
        fb.goOnline();
        assertTrue(db("presence/" + me) instanceof Long);
    }

    @Test // joins report the newest user with its slot, a leave the one shown next, the last leave the removal
    public void participantTracker() {
        me = signIn("+1 555 0100");
        User a = new User(), b = new User();
        a.setUid("a");
        b.setUid("b");
        List<String> log = new ArrayList<>();
        ParticipantTracker tracker = new ParticipantTracker(Arrays.asList(a, b), "ch", new ParticipantTracker.Callback() {
            public void onUserAssigned(int slot, String key, User user) { log.add(slot + user.getUid()); }
            public void onUserRemoved(String key) { log.add("-" + key); }
        });
        // Each code is a child key followed by a one-digit value: a1 sets a to 1 and b0 sets b to
        // 0. The idle after each write delivers that change before the next write.
        for (String c : new String[]{"a1", "b2", me + "3", "b0", "a0"}) {
            ref("channels/ch/" + c.substring(0, c.length() - 1)).setValue(c.charAt(c.length() - 1) - '0');
            idle();
        }
        tracker.stop();
        ref("channels/ch/a").setValue(1);
        idle();
        // a joins in slot 1 and b in slot 2, and the entry under me logs nothing. b leaving
        // reports a in slot 1 again, and a leaving reports the removal of ch. The write after stop
        // adds nothing.
        assertEquals(Arrays.asList("1a", "2b", "1a", "-ch"), log);
    }

    @Test // text, location and compressed media are synced, other own media uploaded then recorded, incoming downloaded
    public void startTransfer() throws Exception {
        me = signIn("+1 555 0100");
        EventBus.getDefault().register(this);
        file(FirebaseStorage.getFolder(), "images/in.jpg", 100_000);
        File photo = file(app().getCacheDir(), "photo.jpg", 10);
        // Text, location and an already compressed video are expected to finish without moving a
        // file. synced keeps them for the stat check below.
        List<ChatMessage> synced = Arrays.asList(send("t", 1, "hi", null, false), send("l", 18, "1,2", null, false), send("v", 5, "videos/v.mp4", null, true));
        // up has only a local file to upload, and in has only a remote path to the 100000-byte
        // image seeded above.
        ChatMessage up = send("u", 2, null, photo.getPath(), false), in = send("i", 4, "images/in.jpg", null, false);
        idle();
        // All five transfers must report true.
        assertEquals(Collections.nCopies(5, true), results);
        assertEquals("hi", ((Map<?, ?>) db("messages/" + me + "/bob/t")).get("content"));
        for (ChatMessage m : synced) assertEquals(1, m.getMessageStat());
        assertEquals(2, up.getStatus());
        assertEquals(1, up.getMessageStat());
        // The content recorded for the upload is a storage path, and the file there must hold the
        // 10 bytes of the local photo.
        String remote = (String) ((Map<?, ?>) db("messages/" + me + "/bob/u")).get("content");
        assertEquals(10, new File(FirebaseStorage.getFolder(), remote).length());
        assertEquals(2, in.getStatus());
        assertEquals(100_000, new File(in.getLocalPath()).length());
        // The last progress event must reach 100.
        assertEquals(100, progress.get(progress.size() - 1).getProgress());
    }

    @Test // a received video the preview cannot read is re-encoded by ffmpeg and stored
    public void receivedVideoIsConverted() throws Exception {
        me = signIn("+1 555 0100");
        File remote = file(FirebaseStorage.getFolder(), "videos/clip.mov", 0);
        // Makes a one-second 32x32 test clip in mov form with the machine's ffmpeg, so the
        // download has real video to convert.
        new ProcessBuilder("ffmpeg", "-y", "-v", "quiet", "-f", "lavfi", "-i", "testsrc=d=1:s=32x32", "-f", "mov", remote.getPath())
                .start().waitFor();
        File local = new File(app().getFilesDir(), "media/Videos/clip.mp4");
        // Makes the retriever throw for the path the download is expected to produce. That failure
        // is the unreadable preview which sends the file to conversion.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(local.getPath()), new RuntimeException());
        // AsyncTask work, such as the ffmpeg task, runs on the calling thread instead of an
        // executor, so it finishes within idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChatMessage video = send("v", 10, "videos/clip.mov", null, false);
        // bad.mov is ten zero bytes, which ffmpeg cannot decode. Its expected local path bad.mp4
        // is also made unreadable, so it goes to conversion too.
        file(FirebaseStorage.getFolder(), "videos/bad.mov", 10);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(new File(local.getParent(), "bad.mp4").getPath()), new RuntimeException());
        ChatMessage bad = send("b", 10, "videos/bad.mov", null, false);
        idle();
        assertEquals(2, video.getStatus());
        // The converted file is expected under a fresh VID- name rather than clip.mp4, and it must
        // not be empty.
        assertTrue(video.getLocalPath().matches(".*/media/Videos/VID-\\d+\\.mp4") && new File(video.getLocalPath()).length() > 0);
        assertEquals(3, bad.getStatus()); // ffmpeg failed: not complete
    }

    @Test // a record without a photo: the sync takes its thumb, the download blocks no later one; a single read fires once
    public void userPhotos() throws Exception {
        me = signIn("+1 555 0100");
        User bob = new User();
        bob.setUid("bob");
        bob.setPhoto("gs://old");
        // Locally bob has a photo value, while the remote record has only a thumb.
        repo.save(bob);
        ref("users/bob/thumbImg").setValue("t");
        FirebaseHelper.syncUserPhotos(repo.getUser("bob"), null);
        List<String> got = new ArrayList<>();
        // This download runs while the remote record has no photo. It must add nothing to got,
        // because got.get(0) is later expected to be the 5-byte file.
        FirebaseHelper.downloadPhoto("bob", null, false, got::add);
        idle();
        assertEquals("t", repo.getUser("bob").getThumbImg());
        file(FirebaseStorage.getFolder(), "p/b.jpg", 5);
        // The photo is written as the string form of the storage reference to p/b.jpg, seeded
        // above with 5 bytes.
        ref("users/bob/photo").setValue(FirebaseStorage.getInstance().getReference().child("p/b.jpg").toString());
        FirebaseHelper.downloadPhoto("bob", null, false, got::add);
        List<Object> once = new ArrayList<>();
        // The first read gives null because name is unset. The later write of Bob must not reach
        // this listener.
        new ListenerRegistry().addValueListenerOnce(ref("users/bob/name"), new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { once.add(s.getValue()); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        ref("users/bob/name").setValue("Bob");
        idle();
        assertEquals(5, new File(got.get(0)).length());
        assertEquals(Collections.singletonList(null), once);
    }

    @Test // a cancel sets status 4 and drops the partial file; a failed transfer sets 3 and tells the caller
    public void cancelledAndFailedTransfers() throws Exception {
        me = signIn("+1 555 0100");
        EventBus.getDefault().register(this);
        file(FirebaseStorage.getFolder(), "images/big.jpg", 300_000);
        ChatMessage down = send("d", 4, "images/big.jpg", null, false);
        ChatMessage up = send("u", 2, null, file(app().getCacheDir(), "big.jpg", 300_000).getPath(), false);
        while (progress.size() < 2) shadowOf(getMainLooper()).runOneTask();
        MediaTransferManager.cancelDownload(down);
        MediaTransferManager.cancelUpload(up);
        // missing points at a storage path never written, and gone at a local file that does not
        // exist.
        ChatMessage missing = send("m", 4, "images/none.jpg", null, false), gone = send("g", 2, null, "/none/x.jpg", false);
        idle();
        // The cancelled transfers still report true; only the two failures report false.
        assertEquals(Arrays.asList(true, true, false, false), results);
        assertEquals(Arrays.asList(4, 4, 3, 3), Arrays.asList(down.getStatus(), up.getStatus(), missing.getStatus(), gone.getStatus()));
        // No partial file from the cancelled download may remain in media/Images.
        assertEquals(0, new File(app().getFilesDir(), "media/Images").list().length);
        // Reads uploadTasks and downloadTasks directly: a cancel must remove its entry.
        assertFalse(MediaTransferManager.uploadTasks.containsKey("u") || MediaTransferManager.downloadTasks.containsKey("d"));
    }
}
