/*
 * Exercises the settings screens: the hub that shows the stored profile and opens each section,
 * the profile fragment's edit-and-save flow, resending after refused writes, the photo crop and
 * upload, and the about screen's contact buttons. Before each test, setUp signs a user in and
 * stores a name and status locally. The helpers open SettingsActivity on a chosen fragment, read
 * text views and the latest snackbar, and click views in order, each ending by idling the main
 * looper. Remote effects are checked through the db helper and the storage folder, and some tests
 * save screenshots through Screens.
 */
package com.dallefen.splitter.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.dallefen.splitter.activities.CallingActivityTest.db;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * The signed-in user's id, used to build the users/<uid>/... database paths the tests check.
     */
    private String uid;

    @Before
    public void setUp() {
        // The phone number given here is the one the hub is later expected to show.
        uid = signIn("+1 555 0100");
        DefaultAvatars.saveUsername("Ann");
        DefaultAvatars.saveStatus("Hi");
    }

    /**
     * Idles once after setup so that work posted while the activity was created has run before any
     * assertion.
     */
    private static SettingsActivity section(Intent intent) {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private SettingsActivity section(Class<?> fragment) {
        // The fragment is chosen by passing its fully qualified class name under the
        // ":android:show_fragment" key.
        return section(new Intent(app(), SettingsActivity.class).putExtra(":android:show_fragment", fragment.getName()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String snack(Activity a) {
        // Advances the main looper by one second so the snackbar has been added. It is then read
        // as the last child of R.id.root; if that child has no snackbar text view, findViewById
        // returns null and this throws.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup root = a.findViewById(R.id.root);
        return ((TextView) root.getChildAt(root.getChildCount() - 1).findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Clicks every id in the order given and idles only once at the end, so a sequence such as
     * edit then save runs in full before the looper catches up.
     */
    private static void click(Activity a, int... ids) {
        for (int id : ids)
            a.findViewById(id).performClick();
        idle();
    }

    @Test // the hub shows the stored profile; each section opens SettingsActivity with its fragment
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsShowsProfileAndOpensEachSection() throws Exception {
        SettingsActivityNew hub = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        assertEquals("Ann", text(hub, R.id.user_name));
        assertEquals("Hi", text(hub, R.id.user_status));
        assertEquals("+1 555 0100", text(hub, R.id.user_phone));
        Screens.save(hub, "settings");
        // Parallel arrays: the section at position i must open the fragment at position i.
        int[] ids = {R.id.profile_section, R.id.chats_section, R.id.notification_section, R.id.about_section};
        Class<?>[] fragments = {ProfilePreferenceFragment.class, SettingsActivity.ChatSettingsPreferenceFragment.class,
                SettingsActivity.NotificationPreferenceFragment.class, AboutFragment.class};
        for (int i = 0; i < ids.length; i++) {
            click(hub, ids[i]);
            // The intent the hub actually started is fed into a fresh SettingsActivity, so the
            // check covers the extras the hub set, not just the click.
            SettingsActivity a = section(shadowOf(hub).getNextStartedActivity());
            // Only the first fragment in the manager is checked.
            assertTrue(fragments[i].isInstance(a.getFragmentManager().getFragments().get(0)));
        }
    }

    @Test // saveProfile: unchanged, empty name, both saved, empty status, offline
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileSavesNameAndStatus() throws Exception {
        SettingsActivity a = section(ProfilePreferenceFragment.class);
        EditText name = a.findViewById(R.id.tv_username), status = a.findViewById(R.id.tv_status);
        // Opening the name for editing and saving with nothing changed reports the data as up to
        // date and turns editing off again.
        click(a, R.id.edit_username_btn, R.id.save_fab);
        assertEquals("User information already UpToDate", snack(a));
        assertFalse(name.isEnabled());
        click(a, R.id.edit_username_btn, R.id.edit_status_btn);
        Screens.save(a, "profile");
        // A single space is rejected as empty, so the name is trimmed before the check, and the
        // field stays editable.
        name.setText(" ");
        click(a, R.id.save_fab);
        assertEquals(a.getString(R.string.username_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(name.isEnabled());
        // Saved as "Bob" in both the database and local storage, which again shows the value is
        // trimmed.
        name.setText(" Bob ");
        status.setText("Busy");
        click(a, R.id.save_fab);
        assertEquals("User information updated", snack(a));
        assertEquals("Bob", db("users/" + uid + "/name"));
        assertEquals("Busy", db("users/" + uid + "/status"));
        assertEquals("Bob", DefaultAvatars.getUsername());
        assertEquals("Busy", DefaultAvatars.getStatus());
        click(a, R.id.edit_status_btn);
        status.setText("");
        click(a, R.id.save_fab);
        assertEquals(a.getString(R.string.status_is_empty), ShadowToast.getTextOfLatestToast());
        // A null active network makes the app see no connection; the local status must then stay
        // "Busy", so an offline save changes nothing locally.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        status.setText("Away");
        click(a, R.id.save_fab);
        assertEquals(a.getString(R.string.no_internet_connection), snack(a));
        assertEquals("Busy", DefaultAvatars.getStatus());
    }

    @Test // a status, then a name, the server refuses is sent again on the next save
    public void aRefusedStatusOrNameIsSentAgain() {
        for (int field : new int[]{R.id.tv_status, R.id.tv_username}) {
            // Denies writes only on the path that matches the field edited in this pass: status
            // first, then name.
            FirebaseDatabase.getInstance().denyWritesForTest("users/" + uid + (field == R.id.tv_status ? "/status" : "/name"));
            SettingsActivity a = section(ProfilePreferenceFragment.class);
            click(a, R.id.edit_username_btn, R.id.edit_status_btn);
            ((EditText) a.findViewById(field)).setText("Bob");
            // Both saves must report the failure. If the first refusal left the value recorded as
            // saved, the second save would report it as up to date instead.
            for (int i = 0; i < 2; i++) {
                click(a, R.id.save_fab);
                assertEquals(a.getString(R.string.no_internet_connection), snack(a));
            }
        }
    }

    /**
     * Clicks the change-photo button and expects a crop request with the cropper's request code.
     * It then writes a five-byte file to the cache and delivers it back as a RESULT_OK crop result
     * whose only set field is the file's uri.
     */
    private SettingsActivity cropPhoto() throws Exception {
        SettingsActivity a = section(ProfilePreferenceFragment.class);
        click(a, R.id.image_button_change_user_profile);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        File photo = new File(app().getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("photo".getBytes());
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(null, Uri.fromFile(photo), null)));
        return a;
    }

    @Test // a new photo comes back from the crop screen, is uploaded under a new name with its extension, its thumb and local file stored
    public void profilePhotoIsCroppedAndUploaded() throws Exception {
        SettingsActivity a = cropPhoto();
        assertEquals(a.getString(R.string.image_changed), snack(a));
        assertNotNull(db("users/" + uid + "/photo"));
        assertNotNull(db("users/" + uid + "/thumbImg"));
        // The photo is uploaded into the profile_photos subfolder of the folder the storage class
        // returns.
        File[] stored = new File(com.google.firebase.storage.FirebaseStorage.getFolder(), "profile_photos").listFiles();
        assertEquals(1, stored.length);
        // The stored name must be 36 hex-and-dash characters plus .jpg, the length of a UUID's
        // text form, and the file's bytes must match the local photo path that DefaultAvatars now
        // holds.
        assertTrue(stored[0].getName().matches("[0-9a-f-]{36}\\.jpg"));
        assertArrayEquals(Files.readAllBytes(stored[0].toPath()), Files.readAllBytes(new File(DefaultAvatars.getPhotoPath()).toPath()));
    }

    @Test // a photo the server refuses is not shown as changed
    public void aRefusedPhotoIsNotReportedChanged() throws Exception {
        // With the photo field refused, no snackbar text view may exist even after a second has
        // passed.
        FirebaseDatabase.getInstance().denyWritesForTest("users/" + uid + "/photo");
        SettingsActivity a = cropPhoto();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(a.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test // the upload tells its caller once: true when the record is written, false when the file or its address fails
    public void profilePhotoUploadReportsOnce() throws Exception {
        List<Boolean> results = new ArrayList<>();
        File photo = new File(app().getCacheDir(), "p.jpg");
        Files.write(photo.toPath(), "photo".getBytes());
        // The first call uploads an existing file and should report true; the second names a path
        // that does not exist and should report false.
        FirebaseHelper.uploadFile(photo.getPath(), results::add);
        idle();
        FirebaseHelper.uploadFile("/none/p.jpg", results::add);
        idle();
        FirebaseHelper.uploadFile(photo.getPath(), results::add);
        // Runs main-looper tasks one at a time until the third upload's file sits beside the
        // first. Its files are then deleted before its remaining steps run, so those steps fail
        // and it must report false, once.
        File folder = new File(com.google.firebase.storage.FirebaseStorage.getFolder(), "profile_photos");
        while (folder.list().length < 2) shadowOf(getMainLooper()).runOneTask();
        for (File f : folder.listFiles()) f.delete();
        idle();
        // Exactly three entries prove that each upload reported once, in call order.
        assertEquals(Arrays.asList(true, false, false), results);
    }

    @Test // the app info names the app; each button starts its intent; an error toast when nothing handles one
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutStartsContactIntents() throws Exception {
        SettingsActivity a = section(AboutFragment.class);
        assertTrue(text(a, R.id.tv_app_info).startsWith(a.getString(R.string.app_name)));
        Screens.save(a, "about");
        // Parallel to the button ids: email uses ACTION_SENDTO, and the website and twitter
        // buttons use ACTION_VIEW.
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        int[] ids = {R.id.email_btn, R.id.website_btn, R.id.twitter_btn};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            assertEquals(actions[i], shadowOf(a).getNextStartedActivity().getAction());
        }
        // From here Robolectric resolves intents, so starting an activity that nothing handles
        // throws ActivityNotFoundException, which the app must turn into the error toast.
        shadowOf(app()).checkActivities(true);
        click(a, R.id.email_btn);
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
