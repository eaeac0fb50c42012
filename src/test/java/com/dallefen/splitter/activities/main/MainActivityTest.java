/*
 * Robolectric tests for MainActivity. They cover the floating button and menu launches per tab,
 * search scoped to the current tab, loading, ordering and expiry of contacts' statuses, the text
 * status round trip through TextStatusActivity, and the update dialog driven by remote config. The
 * helpers work on the activity held in main: open builds and shows a new one, pick fires a toolbar
 * menu item, page switches the ViewPager tab and idles, started pops the next launch and rows
 * counts a list. Statuses are posted straight to Firebase through post before the screen opens, so
 * its load finds them.
 */
package com.dallefen.splitter.activities.main;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.activities.CameraActivity;
import com.dallefen.splitter.activities.NewCallActivity;
import com.dallefen.splitter.activities.NewChatActivity;
import com.dallefen.splitter.activities.NewGroupActivity;
import com.dallefen.splitter.activities.TextStatusActivity;
import com.dallefen.splitter.activities.settings.SettingsActivityNew;
import com.dallefen.splitter.model.TextStatus;
import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.realms.UserEntry;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.FirebaseRefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static com.dallefen.splitter.activities.ViewStatusActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * Set by open; every helper acts on the most recently opened screen.
     */
    private MainActivity main;

    private MainActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private MenuItem pick(int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(item);
    }

    private String started() {
        // Consumes the next started activity, so each call checks one launch; it throws if nothing
        // was started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private void page(int page) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(page);
        idle();
    }

    private int rows(int id) {
        return ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void buttonAndMenuOpenTheirScreensAndTheUserIsRecorded() {
        String me = signIn("+1 555 0100");
        open().findViewById(R.id.open_new_chat_fab).performClick();
        assertEquals(NewChatActivity.class.getName(), started());
        // Once tab 1 is shown, the same floating button opens the new call screen.
        page(1);
        main.findViewById(R.id.open_new_chat_fab).performClick();
        assertEquals(NewCallActivity.class.getName(), started());
        pick(R.id.new_group_item);
        assertEquals(NewGroupActivity.class.getName(), started());
        pick(R.id.settings_item);
        assertEquals(SettingsActivityNew.class.getName(), started());
        pick(R.id.invite_item);
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        Object[] ver = new Object[1];
        FirebaseDatabase.getInstance().getReference("users/" + me + "/ver").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { ver[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        assertEquals("1.0", ver[0]);
        // Opening a second time must still leave exactly one UserEntry, holding the signed-in uid.
        open();
        assertEquals(me, Realm.getDefaultInstance().where(UserEntry.class).findFirst().getUid());
        assertEquals(1, Realm.getDefaultInstance().where(UserEntry.class).findAll().size());
    }

    @Test
    public void searchFiltersTheCurrentTabAndLeavingItRestoresTheList() {
        signIn("+1 555 0100");
        for (String name : new String[]{"Bob", "Carl"}) {
            User u = new User();
            u.setUid(name);
            u.setUserName(name);
            u.setPhone("+1");
            DataRepository.getInstance().save(u);
            // Each name gets a chat with one message and a call log entry, so both tabs list two
            // rows before any search.
            DataRepository.getInstance().saveMessage(new ChatMessage("m", name, name, name, 3, "hi", "1000"));
            DataRepository.getInstance().save(new CallLog2(name, u, 1, 1000, null, false));
        }
        open();
        MenuItem search = pick(R.id.search_item);
        ((SearchView) search.getActionView()).setQuery("bo", false);
        assertEquals(1, rows(R.id.rv_chats));
        search.collapseActionView();
        assertEquals(2, rows(R.id.rv_chats));
        page(1);
        ((SearchView) pick(R.id.search_item).getActionView()).setQuery("car", false);
        assertEquals(1, rows(R.id.rv_calls));
        page(0);
        // Leaving tab 1 restores the calls list to both rows.
        assertEquals(2, rows(R.id.rv_calls));
    }

    private static void post(Status status) {
        // Writes the status's map under the reference for its type, keyed by its id.
        FirebaseRefs.getStatusRef(status.getType()).child(status.getStatusId()).updateChildren(status.toMap());
    }

    @Test
    public void contactsStatusesAreStoredInTimeOrderWithoutExpiredOnes() {
        signIn("+1 555 0100");
        // Ages in minutes: s3 50, s1 40, s2 30, s4 20, and bob's s5 1800 (30 hours).
        long now = System.currentTimeMillis(), min = 60000;
        post(new Status("s1", "ann", now - 40 * min, "content://a.jpg", null, null, 1));
        post(new Status("s2", "ann", now - 30 * min, "/statuses/b.mp4", null, null, 2, 5000));
        post(new Status("s3", "ann", now - 50 * min, new TextStatus("early", "#3949AB"), 3));
        post(new Status("s4", "ann", now - 20 * min, new TextStatus("late", "#3949AB"), 3));
        post(new Status("s5", "bob", now - 30 * 60 * min, new TextStatus("old", "#3949AB"), 3));
        for (String uid : new String[]{"ann", "bob"}) {
            User u = new User();
            u.setUid(uid);
            DataRepository.getInstance().save(u);
        }
        open();
        page(2);
        List<String> ids = new ArrayList<>();
        for (Status s : DataRepository.getInstance().getUserStatuses("ann").getStatuses()) ids.add(s.getStatusId());
        // Stored oldest first whatever the posting order; bob's old status is dropped, so only ann
        // is left among users with statuses.
        assertEquals(Arrays.asList("s3", "s1", "s2", "s4"), ids);
        assertEquals(1, DataRepository.getInstance().getAllUserStatuses().size());
    }

    @Test // closing the main screen stops the statuses' load it started
    public void closingTheMainScreenStopsLoadingStatuses() {
        signIn("+1 555 0100");
        post(new Status("s1", "ann", System.currentTimeMillis(), new TextStatus("hi", "#3949AB"), 3));
        User ann = new User();
        ann.setUid("ann");
        DataRepository.getInstance().save(ann);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        // The screen is torn down before idle() can run the load that opening tab 2 started, so
        // ann ends up with no stored statuses.
        screen.pause().stop().destroy();
        idle();
        assertNull(DataRepository.getInstance().getUserStatuses("ann"));
    }

    @Test
    public void theStatusTabOpensTheCameraAndATextStatusAddedThereIsStoredAndUploaded() {
        String me = signIn("+1 555 0100");
        open();
        page(2);
        main.findViewById(R.id.open_new_chat_fab).performClick();
        assertEquals(CameraActivity.class.getName(), started());
        main.findViewById(R.id.text_status_fab).performClick();
        // The launch request is kept so its result can be handed back to main through
        // receiveResult.
        Intent request = shadowOf(main).getNextStartedActivity();
        TextStatusActivity text = Robolectric.buildActivity(TextStatusActivity.class, request).setup().get();
        ((EditText) text.findViewById(R.id.et_text_status)).setText("Gone fishing");
        text.findViewById(R.id.btn_send_text_status).performClick();
        // Hands TextStatusActivity's own result code and intent to main, as a return from that
        // screen would.
        shadowOf(main).receiveResult(request, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        idle();
        // The new status must be stored locally under the signed-in uid and also written to
        // statuses/texts/<id>/text.
        Status status = DataRepository.getInstance().getUserStatuses(me).getStatuses().first();
        assertEquals("Gone fishing", status.getTextStatus().getText());
        assertEquals("Gone fishing", read("statuses/texts/" + status.getStatusId() + "/text"));
    }

    private View updateDialog(String latest, String minimum) {
        // Sets both remote config values, then opens a new MainActivity, which replaces main. It
        // returns the view of the "Update Dialog" fragment, or null when no such fragment was
        // added.
        FirebaseRemoteConfig.setServerValueForTest("latestAndroidVersion", latest);
        FirebaseRemoteConfig.setServerValueForTest("minimumSupportedAndroidVersion", minimum);
        DialogFragment dialog = (DialogFragment) open().getSupportFragmentManager().findFragmentByTag("Update Dialog");
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void updateDialogShowsForANewerVersionWithCancelUnlessBelowTheMinimum() {
        signIn("+1 555 0100");
        // The outcomes fit a running version of 1.0. A latest of 1.0 or 0.11 shows nothing, and a
        // latest of 1.1 with a minimum of 1.0 shows a dialog that can be cancelled. A minimum of
        // 1.1 hides cancel and leaves only update.
        assertNull(updateDialog("1.0", "0.9"));
        assertNull(updateDialog("0.11", "0.9"));
        View dialog = updateDialog("1.1", "1.0");
        assertEquals("v1.1", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();
        // Cancel removes the fragment from the fragment manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Update Dialog"));
        dialog = updateDialog("1.2", "1.1");
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.update_btn).performClick();
        // Update opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
