/*
 * Robolectric test that plays one user's three statuses (text, then image, then video) through
 * ViewStatusActivity. It checks what each step shows, the view counts written to Firebase, the
 * local copy of the video, the all-seen flag and the close after the last status. read is a shared
 * database helper that MainActivityTest also imports.
 */
package com.dallefen.splitter.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.utils.DataRepository;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import app.ads.VideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewStatusActivityTest extends AppTest {

    /**
     * Reads a database path once; a one-element array carries the listener's value out, and null
     * comes back if onDataChange has not run by the end of idle().
     */
    public static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    private static File stored(String name) throws Exception {
        // Writes a three-byte file at statuses/<name> inside the folder
        // FirebaseStorage.getFolder() returns. Parent folders are created first so the write does
        // not fail on a missing directory.
        File file = new File(FirebaseStorage.getFolder(), "statuses/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void showsTextImageAndVideoInTurnCountsTheViewsAndClosesAfterTheLast() throws Exception {
        signIn("+1 555 0100");
        long now = System.currentTimeMillis();
        DataRepository repository = DataRepository.getInstance();
        // The timestamps 3000, 2000 and 1000 ms before now put the text status first, the image
        // second and the video last.
        repository.addUserStatus("u1", new Status("s1", "u1", now - 3000, new TextStatus("Hello", "#3949AB"), 3));
        repository.addUserStatus("u1", new Status("s2", "u1", now - 2000, Uri.fromFile(stored("a.jpg")).toString(), null, null, 1));
        stored("b.mp4");
        // The video status is given the remote path /statuses/b.mp4, backed by the file just
        // stored, rather than a local file.
        repository.addUserStatus("u1", new Status("s3", "u1", now - 1000, "/statuses/b.mp4", null, null, 2, 5000));
        // s1 starts at 4 views, so after viewing it must read 5; s3 has no count yet and must end
        // at 1.
        FirebaseDatabase.getInstance().getReference("statusViews/u1/s1").setValue(4);
        idle();

        ViewStatusActivity activity = Robolectric.buildActivity(ViewStatusActivity.class, new Intent().putExtra("uid", "u1")).setup().get();
        idle();
        TextView text = activity.findViewById(R.id.tv_text_status_full);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Hello", text.getText().toString());
        activity.findViewById(R.id.btn_next_status).performClick();
        idle();
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_status).getVisibility());
        activity.findViewById(R.id.btn_next_status).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_container).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.video_container) instanceof VideoFragment);
        activity.findViewById(R.id.btn_play_video).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        // After play, the last status has a local path that exists as a file.
        assertTrue(new File(repository.getUserStatuses("u1").getStatuses().last().getLocalPath()).isFile());
        // Firebase returns whole numbers as Long, hence 5L and 1L.
        assertEquals(5L, read("statusViews/u1/s1"));
        assertEquals(1L, read("statusViews/u1/s3"));
        assertTrue(repository.getUserStatuses("u1").isAreAllSeen());
        activity.findViewById(R.id.btn_next_status).performClick();
        assertTrue(activity.isFinishing());
    }
}
