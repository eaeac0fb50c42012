/*
 * Tests the screen that lists the signed-in user's own statuses: each way of adding one, view
 * counts, and deleting. open() signs in, posts n text statuses through StatusUploader, gives the
 * first one a view count and builds the screen. Each test then feeds results back to the screen's
 * requests and checks the toast, the row count and what was written under statuses/ in the
 * database. Image and video files are small PNGs in the cache directory; a video differs only by
 * the duration registered for its path.
 */
package com.dallefen.splitter.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.StatusUploader;
import com.droidninja.imageeditengine.ImageEditActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.ads.StatusFragmentTest;
import app.media.picker.PickedMedia;

import static com.dallefen.splitter.activities.ViewStatusActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyStatusActivityTest extends AppTest {
    /**
     * Holds the first stored status from the last open() call; it stays unset when open() posted
     * none.
     */
    private String first;

    // signs in, posts n text statuses through StatusUploader and opens the screen
    private MyStatusActivity open(int n, int views) {
        String me = signIn("+1 555 0100");
        // The completion callback is ignored; the idle that follows lets the writes land.
        for (int i = 0; i < n; i++) StatusUploader.saveStatus(new TextStatus("t" + i, "#3949AB"), ok -> { });
        idle();
        if (n > 0) {
            // The count written under statusViews for this status is what its row shows, so
            // open(2, 3) gives "3 views".
            first = DataRepository.getInstance().getUserStatuses(me).getMyStatuses().first().getStatusId();
            FirebaseDatabase.getInstance().getReference("statusViews/" + me + "/" + first).setValue(views);
            idle();
        }
        MyStatusActivity activity = Robolectric.buildActivity(MyStatusActivity.class).setup().get();
        idle();
        return activity;
    }

    private static int rows(MyStatusActivity activity) {
        // Idles first so the adapter reflects finished uploads and deletes.
        idle();
        return ((RecyclerView) activity.findViewById(R.id.rv_my_status)).getAdapter().getItemCount();
    }

    private static Map<?, ?> db(String path) {
        Map<?, ?> map = (Map<?, ?>) read(path);
        // An absent path reads as an empty map, so size() gives 0 instead of failing.
        return map == null ? Collections.emptyMap() : map;
    }

    private static Object content(String path) {
        // Takes content from the first child under the path; the tests call it only when exactly
        // one entry is there.
        return ((Map<?, ?>) db(path).values().iterator().next()).get("content");
    }

    private static Intent camera(MyStatusActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        // Returns the request the fab starts, so a result can be fed back against that same
        // request.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Intent picked(String... paths) {
        Intent data = new Intent();
        // Builds a result intent holding file paths the way the media picker passes them.
        PickedMedia.putPaths(data, new ArrayList<>(Arrays.asList(paths)));
        return data;
    }

    private String image(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG is enough for any path that must exist as an image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private String video(String name, long ms) throws Exception {
        String path = image(name);
        // The file is an image; the registered duration is what the metadata retriever reports for
        // that path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return path;
    }

    @Test
    public void aNewUsersTextButtonReturnsATextStatusThatIsUploaded() {
        MyStatusActivity activity = open(0, 0);
        activity.findViewById(R.id.fab_text_status).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        TextStatusActivity text = Robolectric.buildActivity(TextStatusActivity.class, request.intent).setup().get();
        ((EditText) text.findViewById(R.id.et_text_status)).setText("Gone fishing");
        text.findViewById(R.id.btn_background_color).performClick();
        text.findViewById(R.id.btn_send_text_status).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // Handing the text screen's result back starts the upload; the toast and the single row
        // follow once the looper idles.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        idle();
        assertEquals("Status uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(activity));
        Map<?, ?> text2 = (Map<?, ?>) db("statuses/texts").values().iterator().next();
        assertEquals(Arrays.asList("Gone fishing", "#3949AB"), Arrays.asList(text2.get("text"), text2.get("backgroundColor")));
    }

    @Test
    public void aPhotoGoesThroughTheEditorAndIsUploaded() {
        MyStatusActivity activity = open(1, 0);
        Intent toCamera = camera(activity);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        camera.findViewById(R.id.btn_take_photo).performClick();
        // Answers the photo request the way a camera app would, with a small bitmap in the data
        // extra; CameraActivity then returns code 101 to the status screen.
        shadowOf(camera).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(101, shadowOf(camera).getResultCode());
        shadowOf(activity).receiveResult(toCamera, 101, shadowOf(camera).getResultIntent());

        ShadowActivity.IntentForResult toEditor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), toEditor.intent.getComponent().getClassName());
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, toEditor.intent).setup().get();
        ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(activity).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals("Status uploaded", ShadowToast.getTextOfLatestToast());
        // Two rows: the text status from open(1, 0) and the photo, whose stored content is a file
        // URI inside the storage folder.
        assertEquals(2, rows(activity));
        String url = (String) content("statuses/images");
        assertTrue(url, url.startsWith(Uri.fromFile(FirebaseStorage.getFolder()).toString()));
    }

    @Test
    public void pickedImagesAreEachUploadedAMissingFileOrAnErrorUploadsNothing() throws Exception {
        MyStatusActivity activity = open(1, 0);
        // One existing and one missing path: the whole pick is refused, so even a.png is not
        // uploaded.
        shadowOf(activity).receiveResult(camera(activity), 104, picked(image("a.png"), "/nowhere/b.png"));
        assertEquals("Image or video not found", ShadowToast.getTextOfLatestToast());
        // Code 103 with an empty intent uploads nothing and opens no editor.
        shadowOf(activity).receiveResult(camera(activity), 103, new Intent());
        idle();
        assertEquals(0, db("statuses/images").size());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity).receiveResult(camera(activity), 104, picked(image("c.png"), image("d.png")));
        idle();
        assertEquals(2, db("statuses/images").size());
        // Each of the two picked images gets its own entry, and with the status from open that
        // makes three rows.
        assertEquals(3, rows(activity));
    }

    @Test
    public void aPickedVideoOver30SecondsIsRefusedOneOf30IsUploaded() throws Exception {
        MyStatusActivity activity = open(1, 0);
        // 31000 ms is refused and 30999 ms is accepted, so the limit lies between them.
        shadowOf(activity).receiveResult(camera(activity), 104, picked(video("long.mp4", 31000)));
        idle();
        assertEquals("The video is longer than 30 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db("statuses/videos").size());
        shadowOf(activity).receiveResult(camera(activity), 104, picked(video("short.mp4", 30999)));
        idle();
        assertEquals("Status uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db("statuses/videos").size());
        // A video's content is a file name relative to the storage folder, and that file must
        // exist there.
        assertTrue(new File(FirebaseStorage.getFolder(), (String) content("statuses/videos")).isFile());
    }

    @Test
    public void rowsShowViewCountsAndSelectedOnesAreDeletedOnlyOnline() throws Exception {
        MyStatusActivity activity = open(2, 3);
        Screens.save(activity, "my-status");
        View row = StatusFragmentTest.layout(activity.findViewById(R.id.rv_my_status)).getChildAt(0);
        assertEquals("3 views", ((TextView) row.findViewById(R.id.tv_views_count)).getText().toString());

        // A long click selects the row and opens the action mode through which the delete item is
        // clicked.
        row.performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_selected).getVisibility());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.menu_item_delete));
        idle();
        // Offline, delete stops at a toast and both text statuses stay in the database.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db("statuses/texts").size());

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.menu_item_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(db("statuses/texts").get(first));
        assertEquals(1, db("statuses/texts").size());
        assertEquals(1, rows(activity));
        assertNull(activity.actionMode);
    }

    @Test
    public void aTextStatusOrDeleteTheServerRefusesIsReportedAndLeavesTheScreenUsable() {
        MyStatusActivity activity = open(1, 0);
        // From here on, writes under statuses fail, both for the upload and for the delete below.
        FirebaseDatabase.getInstance().denyWritesForTest("statuses");
        activity.findViewById(R.id.fab_text_status).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra-text-status", new TextStatus("Gone fishing", "#3949AB")));
        idle();
        assertEquals("Error uploading status", ShadowToast.getTextOfLatestToast());

        StatusFragmentTest.layout(activity.findViewById(R.id.rv_my_status)).getChildAt(0).performLongClick();
        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.menu_item_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the refused delete the dialog is gone, leaving the screen usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
