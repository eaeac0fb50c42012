/*
 * Robolectric tests of the chats list on the main screen. Helpers seed users and messages, and
 * group writes a group's name and members to the test database and then runs the group sync. open
 * then starts MainActivity, and the row, text and click helpers idle before they read or touch a
 * row's views. The tests check what a row shows for different last messages, that tapping opens
 * the chat or the photo, and how long-press selection drives the toolbar's count and its delete,
 * exit-group and mute items.
 */
package app.core.ui.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.Screens;
import com.dallefen.splitter.activities.ChatActivity;
import com.dallefen.splitter.activities.ProfilePhotoDialog;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.ContactSyncer;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.SyncTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatsFragmentTest extends AppTest {
    private MainActivity main;
    private RecyclerView rv;

    private static String name(String uid) {
        // Capitalises the first letter, so "bob" becomes "Bob". An empty uid throws
        // StringIndexOutOfBoundsException.
        return uid.substring(0, 1).toUpperCase() + uid.substring(1);
    }

    private static void user(String uid) {
        User u = new User();
        u.setUid(uid);
        u.setUserName(name(uid));
        // The phone is built from the uid's hash, so each test user gets a number without listing
        // one.
        u.setPhone("+1" + uid.hashCode());
        DataRepository.getInstance().save(u);
    }

    /** a group the server holds with these members, stored as the group sync stores it */
    private void group(String id, String... members) {
        // The group's name and each member flag are written to the server paths before
        // fetchAndCreateGroup runs for that id. Idling then lets the fetch finish before the test
        // goes on.
        SyncTest.ref("groups/" + id + "/info/name").setValue(name(id));
        for (String uid : members) SyncTest.ref("groups/" + id + "/users/" + uid).setValue(true);
        ContactSyncer.fetchAndCreateGroup(app(), id, false, null);
        idle();
    }

    private static void msg(String chat, String from, int type, String content, long time) {
        // The chat id also fills the fourth argument. The message id is "m" plus the time, so
        // messages in one test use distinct times, and the time goes in as text, 4000 becoming
        // "4000".
        DataRepository.getInstance().saveMessage(new ChatMessage("m" + time, chat, from, chat, type, content, "" + time));
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rv = main.findViewById(R.id.rv_chats);
    }

    private View row(int row, int id) {
        idle();
        return rv.getChildAt(row).findViewById(id);
    }

    private String text(int row, int id) {
        return ((TextView) row(row, id)).getText().toString();
    }

    private void click(int row, boolean longPress) {
        // Taps and long presses land on each row's container_layout.
        View v = row(row, R.id.container_layout);
        if (longPress) v.performLongClick(); else v.performClick();
    }

    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private boolean shows(int item) {
        return menu().findItem(item).isVisible();
    }

    private int muteIcon() {
        // Compares the mute item's icon by the resource it was created from.
        return shadowOf(menu().findItem(R.id.menu_item_mute).getIcon()).getCreatedFromResId();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void rowsShowNameLastMessageTimeBadgeAndReadTag() {
        String me = signIn("+1 555 0100");
        for (String uid : new String[]{"bob", "carl", "dan", "eve"}) user(uid);
        // The tests expect rows ordered by last message time, newest first: bob 4000, carl 3000,
        // dan 2000, club 500.
        msg("bob", me, 1, "hi bob", 4000);
        msg("carl", "carl", 31, "gone", 3000);
        msg("dan", "dan", 3, "x", 1000);
        msg("dan", "dan", 4, "", 2000);
        group("club", "eve", me);
        // The group's only message, type 9999 with content "1:eve:", is expected to read "Eve
        // created the group".
        msg("club", "eve", 9999, "1:eve:", 500);
        open();
        assertEquals("Club", text(3, R.id.tv_name));
        assertEquals("Eve created the group", text(3, R.id.tv_last_message));
        assertEquals(4, rv.getChildCount());
        assertEquals("Bob", text(0, R.id.tv_name));
        assertEquals("hi bob", text(0, R.id.tv_last_message));
        // The last message in bob's chat is the user's own, so the row shows a read tag and no
        // unread badge. The rows for carl and dan show badges instead.
        assertEquals(View.VISIBLE, row(0, R.id.img_read_tag_chats).getVisibility());
        assertEquals(View.GONE, row(0, R.id.count_unread_badge).getVisibility());
        assertEquals(DataRepository.getInstance().getChats().get(0).getLastMessageTime(), text(0, R.id.time_chats));
        assertEquals(main.getString(R.string.this_message_was_deleted), text(1, R.id.tv_last_message));
        assertEquals("1", text(1, R.id.count_unread_badge));
        assertEquals(View.GONE, row(1, R.id.img_read_tag_chats).getVisibility());
        // dan's newest message, type 4 with empty content, decides the row: a photo label with a
        // leading icon. The badge counts both of dan's messages.
        assertEquals(main.getString(R.string.message_photo), text(2, R.id.tv_last_message));
        assertEquals("2", text(2, R.id.count_unread_badge));
        assertNotNull(((TextView) row(2, R.id.tv_last_message)).getCompoundDrawables()[0]);
        // A message for eve at 5000 moves her chat, which had no messages before, to row 0. zed
        // then does the same at 6000, even though he was saved with no phone number.
        msg("eve", "eve", 3, "yo", 5000);
        assertEquals("yo", text(0, R.id.tv_last_message));
        User zed = new User();
        zed.setUid("zed");
        zed.setUserName("Zed");
        DataRepository.getInstance().save(zed);
        msg("zed", "zed", 3, "hey", 6000);
        assertEquals("Zed", text(0, R.id.tv_name));
    }

    @Test
    public void tapOpensTheChatAndTheAvatarOpensThePhoto() {
        String me = signIn("+1 555 0100");
        user("bob");
        msg("bob", "bob", 3, "hello", 1000);
        msg("bob", me, 1, "hi", 2000);
        open();
        click(0, false);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The intent from the tap builds ChatActivity, which is expected to show both messages in
        // time order.
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_chat_name)).getText().toString());
        ListView messages = screen.findViewById(R.id.lv_messages);
        assertEquals("hello", messages.getItemAtPosition(0).toString());
        assertEquals("hi", messages.getItemAtPosition(1).toString());
        // After the chat has been opened, bob's row no longer shows an unread badge.
        assertEquals(View.GONE, row(0, R.id.count_unread_badge).getVisibility());
        row(0, R.id.user_photo).performClick();
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilePhotoDialog.class.getName(), photo.getComponent().getClassName());
        ProfilePhotoDialog dialog = Robolectric.buildActivity(ProfilePhotoDialog.class, photo).setup().get();
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void longPressSelectsAndDeleteAsksThenDeletes() {
        signIn("+1 555 0100");
        msg("bob", "bob", 3, "a", 2000);
        msg("carl", "carl", 3, "b", 1000);
        open();
        TextView count = main.findViewById(R.id.tv_selected_chat);
        click(0, true);
        // A long press followed by a tap on the same row selects it and then deselects it, and an
        // empty selection hides the count.
        click(0, false);
        assertEquals(View.GONE, count.getVisibility());
        click(0, true);
        assertEquals("1", count.getText().toString());
        // Once selection is on, a plain tap on row 1 adds it to the selection instead of opening
        // the chat.
        click(1, false);
        assertEquals("2", count.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(shows(R.id.menu_item_delete));
        // Neither selected chat is a group, so exit group stays hidden.
        assertFalse(shows(R.id.exit_group_item));
        menu().performIdentifierAction(R.id.menu_item_delete, 0);
        confirm();
        // After confirming, both chats are gone and the toolbar returns to normal, with search
        // showing again.
        assertEquals(0, DataRepository.getInstance().getChats().size());
        assertEquals(View.GONE, count.getVisibility());
        assertTrue(shows(R.id.search_item));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exitGroupOnlyForAllActiveGroupsAndMuteFollowsTheChat() throws Exception {
        String me = signIn("+1 555 0100");
        user("bob");
        group("g1", me);
        group("g2", me);
        msg("bob", "bob", 3, "a", 3000);
        msg("g1", "g1", 3, "b", 2000);
        msg("g2", "g2", 3, "c", 1000);
        // By time the rows are bob, g1, g2, and only g1 is muted.
        DataRepository.getInstance().setMuted("g1", true);
        open();
        click(1, true);
        assertFalse(shows(R.id.menu_item_delete));
        assertTrue(shows(R.id.exit_group_item));
        // With only g1 selected, delete is hidden, exit group shows, and the mute item shows the
        // volume-up icon, matching that g1 is muted.
        assertEquals(R.drawable.ic_volume_up, muteIcon());
        Screens.save(main, "chats-selected");
        click(2, false);
        assertTrue(shows(R.id.exit_group_item));
        // Selecting muted g1 together with unmuted g2 hides the mute item. Exit group still shows
        // because both are active groups.
        assertFalse(shows(R.id.menu_item_mute));
        click(0, false);
        // Adding bob, who is not a group, hides both delete and exit group.
        assertFalse(shows(R.id.menu_item_delete));
        assertFalse(shows(R.id.exit_group_item));
        click(1, false);
        click(2, false);
        assertTrue(shows(R.id.menu_item_delete));
        // With only bob left selected, delete returns and the mute icon is volume-off because bob
        // is not muted. The mute action then mutes his chat.
        assertEquals(R.drawable.ic_volume_off, muteIcon());
        menu().performIdentifierAction(R.id.menu_item_mute, 0);
        assertTrue(DataRepository.getInstance().getChats().get(0).isMuted());
        click(1, true);
        // Exiting g1 after confirmation marks the group inactive, and it is then expected in row 0
        // with the default avatar.
        menu().performIdentifierAction(R.id.exit_group_item, 0);
        confirm();
        assertFalse(DataRepository.getInstance().getUser("g1").getGroup().isActive());
        assertEquals("G1", text(0, R.id.tv_name));
        assertEquals(R.drawable.default_avatar, shadowOf(((ImageView) row(0, R.id.user_photo)).getDrawable()).getCreatedFromResId());
        click(0, true);
        // An inactive group acts like a plain chat in selection: delete shows and exit group stays
        // hidden.
        assertTrue(shows(R.id.menu_item_delete));
        assertFalse(shows(R.id.exit_group_item));
    }
}
