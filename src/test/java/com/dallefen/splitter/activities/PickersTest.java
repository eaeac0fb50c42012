/*
 * Robolectric tests for the contact pickers (new chat, new call, new group or broadcast, forward)
 * and for the media gallery. Each test drives a screen through its views and menus, then checks
 * the lists, launched intents, returned results and stored data. Every test starts from setUp's
 * signed-in user, with contacts ann and bob saved locally, and adds its own users, groups or
 * device contacts. It launches a screen with start, reads lists through rv and row, and reads the
 * next launch through next. Firebase values are read back through db, and gallery tests build
 * their messages and backing files through media before opening the gallery from a chat menu.
 */
package com.dallefen.splitter.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.RealmGroup;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.types.MessageTypes;
import com.dallefen.splitter.utils.ContactSyncer;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.MyApp;
import com.dallefen.splitter.utils.UserGroupsLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickersTest extends AppTest {
    /**
     * Uid returned by signIn; used as a party of the messages media builds and as the owner key in
     * broadcast paths.
     */
    String me;
    /**
     * Both are saved with app version "1" and marked as stored in contacts, and the tests read ann
     * at row 0 and bob at row 1.
     */
    User ann, bob;

    @Before
    public void setUp() {
        me = signIn("+15550100");
        ann = user("ann", "Ann", "1");
        bob = user("bob", "Bob", "1");
    }

    /**
     * Saves a contact whose phone is "+1" plus the uid ("+1ann" for ann) and whose club is "hi "
     * plus the name, which the new chat row shows as its status ("hi Bob"). A null ver is how the
     * add-mode test marks a user as being on an old version.
     */
    static User user(String uid, String name, String ver) {
        User u = new User();
        u.setUid(uid);
        u.setUserName(name);
        u.setPhone("+1" + uid);
        u.setClub("hi " + name);
        u.setAppVer(ver);
        u.setStoredInContacts(true);
        DataRepository.getInstance().save(u);
        return u;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume before idle() runs, so
        // callers get a screen that is already shown.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    <T extends Activity> T start(Class<T> c, String... uid) {
        // Only the first uid, if one is given, goes into the "uid" extra; any further arguments
        // are ignored.
        Intent i = new Intent(app(), c);
        return start(c, uid.length > 0 ? i.putExtra("uid", uid[0]) : i);
    }

    static RecyclerView rv(Activity a, int id) {
        // Idles before the lookup, so every count or row a test reads passes through this step.
        idle();
        return a.findViewById(id);
    }

    static View row(Activity a, int id, int pos) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // reading such a row fails with a NullPointerException.
        return rv(a, id).findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void search(Activity a, int item, String q) {
        idle();
        // NewGroupActivity keeps its menu on toolbar_forward while the other pickers use toolbar.
        // The item is expanded before the query is set, and submit is false, so only text-change
        // filtering runs.
        android.view.MenuItem m = ((Toolbar) a.findViewById(a instanceof NewGroupActivity ? R.id.toolbar_forward : R.id.toolbar)).getMenu().findItem(item);
        m.expandActionView();
        ((SearchView) m.getActionView()).setQuery(q, false);
    }

    static Intent next(Activity a, Class<?> c) {
        // Pops the next started activity from the shadow's queue, so successive calls check
        // successive launches. It fails with a NullPointerException if nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static Object db(String path) {
        // The listener writes into a one-element array because an anonymous class can only capture
        // effectively final locals. Null comes back if onDataChange has not run by the end of
        // idle() or if the read is cancelled.
        Object[] v = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return v[0];
    }

    static void storeGroup(String uid, boolean broadcast, User... members) {
        // Stores a User that stands for a group, or a broadcast when broadcast is true, named "x"
        // with the given members. Exactly one of the two flags is set, and the RealmGroup goes
        // into the matching field.
        User g = new User();
        g.setUid(uid);
        RealmList<User> l = new RealmList<>();
        l.addAll(Arrays.asList(members));
        RealmGroup group = new RealmGroup(uid, "x", l);
        g.setBroadcastBool(broadcast);
        g.setGroupBool(!broadcast);
        if (broadcast) g.setBroadcast(group); else g.setGroup(group);
        DataRepository.getInstance().save(g);
    }

    void deviceContactCy() {
        // Fakes one device contact named Cy. The cursor yields a single row because n++ == 0 holds
        // only on the first call, and column 0 returns the phone while every other column returns
        // the name. The two database writes link that phone to uid cy so a sync can resolve it.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(app().getContentResolver()).setCursor(new BaseCursor() {
            int n;
            public boolean moveToNext() { return n++ == 0; }
            public String getString(int i) { return i == 0 ? "+15550107" : "Cy"; }
            public void close() { }
        });
        FirebaseDatabase.getInstance().getReference("uidByPhone/+15550107").setValue("cy");
        FirebaseDatabase.getInstance().getReference("users/cy/phone").setValue("+15550107");
    }

    @Test // contacts (not a stranger fetched by id) with name and status; search (contacts only); a tap opens the chat and closes; photo and shortcut rows
    public void newChatListsSearchesAndOpensChat() {
        FirebaseDatabase.getInstance().getReference("users/eve/phone").setValue("+15550109");
        ContactSyncer.syncContact(app(), "eve", false, null);
        NewChatActivity a = start(NewChatActivity.class);
        // Eve is synced with false: she must be in the repository but not in the list, so the
        // count of 2 is ann and bob. The query "0109" matches only eve's phone and so leaves no
        // rows.
        assertNotNull(DataRepository.getInstance().getUser("eve"));
        assertEquals(2, rv(a, R.id.rv_new_chat).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.no_contacts_container).getVisibility());
        assertEquals("hi Bob", text(row(a, R.id.rv_new_chat, 1), R.id.tv_status));
        search(a, R.id.menu_item_search, "0109");
        assertEquals(0, rv(a, R.id.rv_new_chat).getAdapter().getItemCount());
        search(a, R.id.menu_item_search, "bo");
        assertEquals(1, rv(a, R.id.rv_new_chat).getAdapter().getItemCount());
        row(a, R.id.rv_new_chat, 0).findViewById(R.id.user_photo).performClick();
        assertEquals("bob", next(a, ProfilePhotoDialog.class).getStringExtra("uid"));
        a.findViewById(R.id.new_group).performClick();
        next(a, NewGroupActivity.class);
        a.findViewById(R.id.invite).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
        row(a, R.id.rv_new_chat, 0).performClick();
        assertEquals("bob", next(a, ChatActivity.class).getStringExtra("uid"));
        assertTrue(a.isFinishing());
    }

    @Test // no contacts: empty state; refresh asks for contacts, shows progress until the sync ends, then the list
    public void newChatEmptyStateAndRefresh() {
        // Realm allows deletes only inside a write transaction; emptying the contacts makes the
        // screen open in its empty state.
        Realm.getDefaultInstance().executeTransaction(r -> DataRepository.getInstance().getContacts().deleteAllFromRealm());
        NewChatActivity a = start(NewChatActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_contacts_container).getVisibility());
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_no_contacts).contains(a.getString(R.string.app_name)));
        a.findViewById(R.id.refresh_contacts_btn).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The fake contact is set up between the permission request and its result, so the sync
        // started by the granted result finds Cy.
        deviceContactCy();
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(55, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        // Checked before idle(): progress shows and the refresh button hides while the sync is
        // pending, and both change back once idle() has run.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar_sync).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.refresh_contacts_btn).getVisibility());
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar_sync).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_contacts_container).getVisibility());
        assertEquals("Cy", text(row(a, R.id.rv_new_chat, 0), R.id.tv_name));
    }

    @Test // voice and video buttons call through CallLauncher; refresh syncs; search filters
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newCallCallsAndSearches() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        NewCallActivity a = start(NewCallActivity.class);
        deviceContactCy();
        a.findViewById(R.id.refresh_contacts_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar_sync).getVisibility());
        // The three rows are ann, bob and the device contact cy, so row 1 is bob and row 2 is cy.
        assertEquals(3, rv(a, R.id.rv_new_call).getAdapter().getItemCount());
        Screens.save(a, "new-call");
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar_sync).getVisibility());
        row(a, R.id.rv_new_call, 1).findViewById(R.id.btn_voice_call).performClick();
        Intent call = next(a, CallingActivity.class);
        assertEquals("bob", call.getStringExtra("uid"));
        // The default of true means this passes only if is_video was put as false; the video check
        // below uses a default of false for the same reason.
        assertFalse(call.getBooleanExtra("is_video", true));
        MyApp.setActive(false);
        // "an" matches only Ann, leaving one row.
        search(a, R.id.search_item, "an");
        assertEquals(1, rv(a, R.id.rv_new_call).getAdapter().getItemCount());
        row(a, R.id.rv_new_call, 0).findViewById(R.id.btn_video_call).performClick();
        assertTrue(next(a, CallingActivity.class).getBooleanExtra("is_video", false));
        MyApp.setActive(false);
        // The close button is pressed twice, and afterwards the list must hold all three rows
        // again, since row 2 is then read as cy.
        for (int i = 0; i < 2; i++) a.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        row(a, R.id.rv_new_call, 2).findViewById(R.id.btn_voice_call).performClick();
        assertEquals("cy", next(a, CallingActivity.class).getStringExtra("uid"));
    }

    @Test // taps fill the strip, a strip tap deselects (in search results too), next asks the title, creates the group and opens its chat with the event
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newGroupCreatesGroupAndOpensChat() throws Exception {
        // Saves the signed-in user under the name Me, which the group-created event is expected to
        // show.
        user(me, "Me", "1");
        NewGroupActivity a = start(NewGroupActivity.class);
        row(a, R.id.rv_group, 0).performClick();
        row(a, R.id.rv_group, 1).performClick();
        // Two picks against the group cap of 50 read as "2 of 50".
        assertEquals("2 of 50", text(a.getWindow().getDecorView(), R.id.tv_add_participants_tv_toolbar));
        Screens.save(a, "new-group");
        assertEquals(2, rv(a, R.id.rv_selected_users_new_group).getAdapter().getItemCount());
        search(a, R.id.menu_item_search, "bo");
        // With the search showing only Bob, tapping strip row 1 (bob, the second pick) deselects
        // him, and that also clears his tick in row 0 of the filtered list.
        row(a, R.id.rv_selected_users_new_group, 1).performClick();
        assertEquals(1, rv(a, R.id.rv_selected_users_new_group).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, row(a, R.id.rv_group, 0).findViewById(R.id.img_selected).getVisibility());
        ((Toolbar) a.findViewById(R.id.toolbar_forward)).collapseActionView();
        // Collapsing the search restores the full list, and the counter drops to "1 of 50".
        assertEquals("1 of 50", text(a.getWindow().getDecorView(), R.id.tv_add_participants_tv_toolbar));
        a.findViewById(R.id.fab_next).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_group_title)).setText("Trip");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent chat = next(a, ChatActivity.class);
        String id = chat.getStringExtra("uid");
        assertEquals("Trip", db("groups/" + id + "/info/name"));
        // The members come back as ann and then the creator; keys keeps list order, so the order
        // is part of the check.
        assertEquals(Arrays.asList(ann.getUid(), me), keys(DataRepository.getInstance().getUser(id).getGroup().getUsers()));
        assertTrue(a.isFinishing());
        // The chat is opened with the exact intent the picker launched, and its first list item
        // must be the created event naming Me.
        ListView messages = start(ChatActivity.class, chat).findViewById(R.id.lv_messages);
        assertEquals(a.getString(R.string.group_event_created, "Me"), messages.getItemAtPosition(0).toString());
    }

    /**
     * Maps users to uids in list order; an empty list gives an empty list.
     */
    static List<String> keys(List<User> users) {
        List<String> l = new ArrayList<>();
        for (User u : users) l.add(u.getUid());
        return l;
    }

    @Test // a broadcast is named in the dialog and stored under the user's broadcasts
    public void newBroadcastCreatesBroadcast() {
        // isBroadcast puts the same activity into broadcast mode, which shows in the toolbar
        // title.
        NewGroupActivity a = start(NewGroupActivity.class, new Intent(app(), NewGroupActivity.class).putExtra("isBroadcast", true));
        assertEquals(a.getString(R.string.new_broadcast), text(a.getWindow().getDecorView(), R.id.toolbar_title));
        row(a, R.id.rv_group, 1).performClick();
        a.findViewById(R.id.fab_next).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_group_title)).setText("News");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String id = next(a, ChatActivity.class).getStringExtra("uid");
        // Broadcasts are stored per owner, at broadcasts/<me>/<id>/name.
        assertEquals("News", db("broadcasts/" + me + "/" + id + "/name"));
        assertTrue(DataRepository.getInstance().getUser(id).isBroadcastBool());
    }

    @Test // add mode: members and old versions can't be picked; the picked users are returned
    public void addModeExcludesMembersAndOldVersionsAndReturnsPicked() {
        // Cy gets a null app version, which the screen reports as an old version.
        User cy = user("cy", "Cy", null);
        // Group g1 already holds ann, so ann's row shows as already added.
        storeGroup("g1", false, ann);
        NewGroupActivity a = start(NewGroupActivity.class, "g1");
        assertEquals(a.getString(R.string.user_already_added_to_group), text(row(a, R.id.rv_group, 0), R.id.tv_status));
        assertEquals(a.getString(R.string.this_user_has_old_version), text(row(a, R.id.rv_group, 2), R.id.tv_status));
        // Taps on the member (row 0) and on the old-version user (row 2) are ignored, so only bob
        // at row 1 is returned under extra-selected-users.
        row(a, R.id.rv_group, 0).performClick();
        row(a, R.id.rv_group, 2).performClick();
        row(a, R.id.rv_group, 1).performClick();
        a.findViewById(R.id.fab_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(bob), shadowOf(a).getResultIntent().getSerializableExtra("extra-selected-users"));
    }

    @Test // a broadcast takes up to 100: past it a toast, and the contact is neither ticked nor returned
    public void participantCapOfBroadcast() {
        // The 99 stored members plus ann make 100, the broadcast cap; bob would be the 101st.
        User[] members = new User[99];
        for (int i = 0; i < 99; i++) members[i] = user("m" + i, "Zed" + i, "1");
        storeGroup("b1", true, members);
        NewGroupActivity a = start(NewGroupActivity.class, new Intent(app(), NewGroupActivity.class).putExtra("uid", "b1").putExtra("isBroadcast", true));
        row(a, R.id.rv_group, 0).performClick();
        // No toast yet: picking ann reaches the cap but does not pass it.
        assertNull(ShadowToast.getTextOfLatestToast());
        row(a, R.id.rv_group, 1).performClick();
        assertEquals(a.getString(R.string.max_number_of_users_reached), ShadowToast.getTextOfLatestToast());
        // The rejected pick leaves bob's tick invisible and keeps him out of the result.
        assertEquals(View.INVISIBLE, row(a, R.id.rv_group, 1).findViewById(R.id.img_selected).getVisibility());
        a.findViewById(R.id.fab_next).performClick();
        assertEquals(Arrays.asList(ann), shadowOf(a).getResultIntent().getSerializableExtra("extra-selected-users"));
    }

    @Test // people, groups and broadcasts; picked ones come back in "data"; a blocked user only gets a snackbar; search filters
    public void forwardReturnsPickedUsersAndGroups() {
        // Bob is saved as blocked, so tapping his row shows a snackbar instead of picking him.
        bob.setBlocked(true);
        DataRepository.getInstance().save(bob);
        // Group Team and broadcast News are created with empty callbacks. They land before the
        // screen opens, which then lists four rows with News at row 2.
        ContactSyncer.createGroup(app(), "Team", Arrays.asList(ann), (ok, id) -> { });
        UserGroupsLoader.createBroadcast("News", Arrays.asList(ann), (ok, id) -> { });
        idle();
        ForwardActivity a = start(ForwardActivity.class);
        assertEquals("News", text(row(a, R.id.rv_forward, 2), R.id.tv_name));
        assertEquals(4, rv(a, R.id.rv_forward).getAdapter().getItemCount());
        row(a, R.id.rv_forward, 1).performClick();
        idle();
        assertEquals(a.getString(R.string.user_is_blocked), text(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        // fab_send stays hidden because nothing has been picked.
        assertEquals(View.GONE, a.findViewById(R.id.fab_send).getVisibility());
        // "a" keeps ann and Team, which rows 0 and 1 then pick.
        search(a, R.id.menu_item_search, "a");
        assertEquals(2, rv(a, R.id.rv_forward).getAdapter().getItemCount());
        row(a, R.id.rv_forward, 0).performClick();
        row(a, R.id.rv_forward, 1).performClick();
        a.findViewById(R.id.fab_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // This is an unchecked cast of the extra to a List of User; the group is identified by its
        // user name, Team.
        List<User> picked = (List<User>) shadowOf(a).getResultIntent().getSerializableExtra("data");
        assertEquals(Arrays.asList(ann.getUid(), "Team"), Arrays.asList(picked.get(0).getUid(), picked.get(1).getUserName()));
    }

    ChatMessage media(String id, int type) throws Exception {
        // Saves a message of the given type involving bob, with an empty file named after the id
        // as its local path. The last constructor argument is the id without its first letter, so
        // "m1" gives "1".
        ChatMessage m = new ChatMessage(id, "bob", "bob", me, type, "", id.substring(1));
        File f = new File(app().getFilesDir(), id);
        // createNewFile returns false when the file already exists, as on the second gallery()
        // call, and that result is ignored.
        f.createNewFile();
        m.setLocalPath(f.getPath());
        DataRepository.getInstance().saveMessage(m);
        return m;
    }

    MediaGalleryActivity gallery() throws Exception {
        // Three messages, two of them images; the gallery opened from the chat's media menu lists
        // only the two images.
        media("m1", MessageTypes.RECEIVED_IMAGE);
        media("m2", MessageTypes.RECEIVED_TEXT);
        media("m3", MessageTypes.SENT_IMAGE);
        ChatActivity chat = start(ChatActivity.class, "bob");
        ((Toolbar) chat.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_item_media, 0);
        MediaGalleryActivity a = start(MediaGalleryActivity.class, next(chat, MediaGalleryActivity.class));
        assertEquals(2, rv(a, R.id.rv_media_gallery).getAdapter().getItemCount());
        // A long press on row 0 starts selection mode and a tap on row 1 adds to it, so the
        // counter reads 2.
        row(a, R.id.rv_media_gallery, 0).performLongClick();
        row(a, R.id.rv_media_gallery, 1).performClick();
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_selected_images_count));
        return a;
    }

    @Test // long press selects; delete asks, with "delete from phone", and deletes messages and files; the chat's last message is the newest left
    public void galleryDeletesSelected() throws Exception {
        MediaGalleryActivity a = gallery();
        // Tapping row 0 again deselects it, leaving only the sent image m3 selected.
        row(a, R.id.rv_media_gallery, 0).performClick();
        ((Toolbar) a.findViewById(R.id.toolbar_gallery)).getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking delete from phone is what makes m3's file go as well.
        d.findViewById(R.id.chb_delete_from_phone).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DataRepository.getInstance().getMessage("m3"));
        assertFalse(new File(app().getFilesDir(), "m3").exists());
        assertNotNull(DataRepository.getInstance().getMessage("m1"));
        assertEquals(1, rv(a, R.id.rv_media_gallery).getAdapter().getItemCount());
        // With m3 gone, the chat's last message falls back to m2, the text message the gallery
        // never listed.
        assertEquals("m2", DataRepository.getInstance().getChats().first().getLastMessage().getMessageId());
        assertFalse(a.isSelectionMode());
    }

    /**
     * Answers the picker that the forward menu launches for a result with RESULT_OK and the given
     * users in an ArrayList under "data".
     */
    static void forward(MediaGalleryActivity a, User... to) {
        ((Toolbar) a.findViewById(R.id.toolbar_gallery)).getMenu().performIdentifierAction(R.id.menu_item_forward, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ForwardActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", new ArrayList<>(Arrays.asList(to))));
    }

    @Test // forwarding to one user sends each selected message and opens the chat; to several, a toast
    public void galleryForwards() throws Exception {
        MediaGalleryActivity a = gallery();
        // One target: both selected images are sent to ann, and her chat opens.
        forward(a, ann);
        assertEquals(2, DataRepository.getInstance().getMessagesForUser("ann").size());
        assertEquals("ann", next(a, ChatActivity.class).getStringExtra("uid"));
        // A second gallery saves m1 to m3 again and selects two more. With two targets each gets
        // both messages, so ann reaches 4 and cy 2, and the screen shows a toast and finishes
        // instead of opening a chat.
        a = gallery();
        forward(a, ann, user("cy", "Cy", "1"));
        assertEquals(4, DataRepository.getInstance().getMessagesForUser("ann").size());
        assertEquals(2, DataRepository.getInstance().getMessagesForUser("cy").size());
        assertEquals(a.getString(R.string.sending_messages), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
