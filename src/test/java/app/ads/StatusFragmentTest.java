/*
 * Robolectric tests of the Status tab on the main screen. post stores a user and one text status
 * with a chosen time and seen flag. layout gives the RecyclerView a fixed 480 by 1600 size so its
 * rows get created, rows reads the names shown, and field reads private fields of the list's
 * header decoration by reflection. One test follows the user's own row from the empty prompt,
 * through the camera and editor results, to a posted status. The other checks that unseen statuses
 * come before viewed ones, newest first in each section, and that search filters by name.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.activities.CameraActivity;
import com.dallefen.splitter.activities.MyStatusActivity;
import com.dallefen.splitter.activities.ViewStatusActivity;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.DataRepository;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusFragmentTest extends AppTest {

    // picks the main screen's Status tab
    private static MainActivity statusTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Idling lets the tab switch, and any fetch it starts, settle before the caller reads
        // views.
        idle();
        return main;
    }

    static void post(String uid, String name, String text, long time, boolean seen) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        DataRepository.getInstance().save(user);
        // The status id joins uid and time, so "u1" posted at 5000 gets the id "u15000".
        Status status = new Status(uid + time, uid, time, new TextStatus(text, "#3949AB"), 3);
        status.setSeen(seen);
        DataRepository.getInstance().addUserStatus(uid, status);
    }

    public static RecyclerView layout(RecyclerView list) {
        idle();
        // Without an explicit measure and layout the list may have no size and create no child
        // views. The exact specs fix which rows exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found and throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownRowAsksForAStatusThenShowsTheLatestAndOthersOpenTheViewer() throws Exception {
        String me = signIn("+1 555 0100");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = statusTab(controller.get());
        // With no status of its own, the user's row shows this prompt, and tapping it opens
        // CameraActivity.
        assertEquals("Tap to add status update", ((TextView) host.findViewById(R.id.tv_last_status_time)).getText().toString());
        host.findViewById(R.id.row_status_container).performClick();
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // a photo taken goes through the editor and becomes the user's status
        File photo = new File(host.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 PNG is written to the cache so the camera and editor results point at a
            // real file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result, with request code 101, leads the screen to start the editor. The
        // editor's OK result carries the edited path and creates the status, and after idling the
        // user's first status has type 1.
        shadowOf(host).receiveResult(camera, 101, new Intent().putExtra("path_result", photo.getPath()));
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("EXTRA_EDITED_PATH", photo.getPath()));
        idle();
        assertEquals(1, DataRepository.getInstance().getUserStatuses(me).getStatuses().first().getType());

        // Text statuses for the user and for Ann are stored directly, and pause then resume makes
        // the tab reload them.
        post(me, "Me", "At work", System.currentTimeMillis(), false);
        post("u1", "Ann", "Hi", System.currentTimeMillis(), false);
        controller.pause().resume();
        TextView text = host.findViewById(R.id.tv_text_status);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("At work", text.getText().toString());
        // The latest own status is text, so the row shows the text view in place of the profile
        // image.
        assertEquals(View.GONE, host.findViewById(R.id.profile_image).getVisibility());
        Screens.save(host, "main-status");
        host.findViewById(R.id.row_status_container).performClick();
        // Once a status exists, tapping the own row starts a screen for the user's own uid instead
        // of the camera.
        assertEquals(me, shadowOf(host).getNextStartedActivity().getStringExtra("uid"));
        host.findViewById(R.id.btn_view_my_statuses).performClick();
        Intent mine = shadowOf(host).getNextStartedActivity();
        assertEquals(MyStatusActivity.class.getName(), mine.getComponent().getClassName());
        MyStatusActivity myStatuses = Robolectric.buildActivity(MyStatusActivity.class, mine).setup().get();
        Screens.save(myStatuses, "my-status-from-tab");
        // The up button finishes MyStatusActivity.
        shadowOf(myStatuses).clickMenuItem(android.R.id.home);
        assertTrue(myStatuses.isFinishing());

        RecyclerView list = host.findViewById(R.id.rv_status);
        // The user's own statuses stay in their own row, so the list holds only Ann.
        assertEquals(Arrays.asList("Ann"), rows(list));
        list.getChildAt(0).performClick();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(ViewStatusActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("u1", viewer.getStringExtra("uid"));
    }

    @Test
    public void unseenComeFirstUnderRecentUpdatesViewedBelowAndTheFilterKeepsMatchingNames() throws Exception {
        signIn("+1 555 0100");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // stored after the list was drawn: the fetch the tab starts refreshes its headers
        long now = System.currentTimeMillis();
        // Ann and Cid are unseen and Bob is seen, and the differing times fix the order within
        // each section.
        post("u1", "Ann", "a", now - 3000, false);
        post("u2", "Bob", "b", now - 1000, true);
        post("u3", "Cid", "c", now - 2000, false);
        MainActivity host = statusTab(controller.get());
        RecyclerView list = host.findViewById(R.id.rv_status);
        // This same decoration object is read again after the refresh, so the test expects it to
        // be updated, not replaced.
        Object headers = list.getItemDecorationAt(0);
        // Unseen rows come first, newest first: Cid at now−2000 before Ann at now−3000. Bob
        // follows under the second header at position 2.
        assertEquals(Arrays.asList("Cid", "Ann", "Bob"), rows(list));
        assertEquals(Arrays.asList(0, 2, "Recent updates", "Viewed updates"), Arrays.asList(field(headers, "firstPosition"),
                field(headers, "secondPosition"), field(headers, "firstText"), field(headers, "secondText")));

        // viewing Cid's and Ann's statuses moves them to the viewed section
        Robolectric.buildActivity(ViewStatusActivity.class, new Intent().putExtra("uid", "u3")).setup();
        // Building ViewStatusActivity for a uid is enough to mark that user's status as seen.
        Robolectric.buildActivity(ViewStatusActivity.class, new Intent().putExtra("uid", "u1")).setup();
        controller.pause().resume();
        // With nothing unseen, all three rows are viewed and listed newest first: Bob, Cid, Ann.
        // The first header gets position -1, and the viewed label moves into firstText with
        // position 0.
        assertEquals(Arrays.asList("Bob", "Cid", "Ann"), rows(list));
        assertEquals(Arrays.asList(-1, 0, "Viewed updates"), Arrays.asList(field(headers, "firstPosition"),
                field(headers, "secondPosition"), field(headers, "firstText")));

        Toolbar toolbar = host.findViewById(R.id.toolbar);
        // The search item is opened before the query is set. The query "ci" keeps "Cid" despite
        // the case difference, so the filter is expected to ignore case.
        toolbar.getMenu().performIdentifierAction(R.id.search_item, 0);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_item).getActionView()).setQuery("ci", false);
        assertEquals(Arrays.asList("Cid"), rows(list));
    }
}
