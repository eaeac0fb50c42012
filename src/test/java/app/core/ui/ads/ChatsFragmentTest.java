package app.core.ui.ads;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.activities.ChatActivity;
import com.dallefen.splitter.activities.ProfilePhotoDialog;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.RealmGroup;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.utils.DataRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import io.realm.RealmList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatsFragmentTest extends AppTest {
    private String me;
    private MainActivity main;

    private static User user(String uid, String name, boolean group, User... members) {
        User u = new User();
        u.setUid(uid);
        u.setUserName(name);
        u.setPhone("+1" + uid.hashCode());
        u.setGroupBool(group);
        if (group) u.setGroup(new RealmGroup(uid, "x", new RealmList<>()));
        if (group) java.util.Collections.addAll(u.getGroup().getUsers(), members);
        DataRepository.getInstance().save(u);
        return u;
    }

    private static void msg(String chat, String from, int type, String content, long time) {
        DataRepository.getInstance().saveMessage(new ChatMessage("m" + time, chat, from, chat, type, content, "" + time));
    }

    private RecyclerView open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.findViewById(R.id.rv_chats);
    }

    private static View row(RecyclerView rv, int row) {
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.getChildAt(row);
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) row(rv, row).findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView rv, int row, boolean longPress) {
        View v = row(rv, row).findViewById(R.id.container_layout);
        if (longPress) v.performLongClick(); else v.performClick();
    }

    @Test
    public void rowsShowNameLastMessageTimeBadgeAndReadTag() {
        me = signIn("+1 555 0100");
        user("bob", "Bob", false);
        user("carl", "Carl", false);
        user("dan", "Dan", false);
        msg("bob", me, 1, "hi bob", 4000);
        msg("carl", "carl", 31, "gone", 3000);
        msg("dan", "dan", 3, "x", 1000);
        msg("dan", "dan", 4, "", 2000);
        user("g", "Club", true, user("eve", "Eve", false));
        msg("g", "eve", 9999, "1:eve:", 500);
        RecyclerView rv = open();
        row(rv, 0);
        assertEquals(4, rv.getChildCount());
        assertEquals("Eve created the group", text(rv, 3, R.id.tv_last_message));
        assertEquals("Bob", text(rv, 0, R.id.tv_name));
        assertEquals("hi bob", text(rv, 0, R.id.tv_last_message));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.img_read_tag_chats).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.count_unread_badge).getVisibility());
        assertEquals(DataRepository.getInstance().getChats().get(0).getLastMessageTime(), text(rv, 0, R.id.time_chats));
        assertEquals(main.getString(R.string.this_message_was_deleted), text(rv, 1, R.id.tv_last_message));
        assertEquals("1", text(rv, 1, R.id.count_unread_badge));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.img_read_tag_chats).getVisibility());
        assertEquals(main.getString(R.string.message_photo), text(rv, 2, R.id.tv_last_message));
        assertEquals("2", text(rv, 2, R.id.count_unread_badge));
        assertNotNull(((TextView) row(rv, 2).findViewById(R.id.tv_last_message)).getCompoundDrawables()[0]);
        msg("eve", "eve", 3, "yo", 5000);
        assertEquals("yo", text(rv, 0, R.id.tv_last_message));
    }

    @Test
    public void tapOpensTheChatAndTheAvatarOpensThePhoto() {
        me = signIn("+1 555 0100");
        user("bob", "Bob", false);
        msg("bob", "bob", 3, "hello", 1000);
        msg("bob", me, 1, "hi", 2000);
        RecyclerView rv = open();
        click(rv, 0, false);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_chat_name)).getText().toString());
        ListView messages = screen.findViewById(R.id.lv_messages);
        assertEquals("hello", messages.getItemAtPosition(0).toString());
        assertEquals("hi", messages.getItemAtPosition(1).toString());
        row(rv, 0).findViewById(R.id.user_photo).performClick();
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilePhotoDialog.class.getName(), photo.getComponent().getClassName());
        ProfilePhotoDialog dialog = Robolectric.buildActivity(ProfilePhotoDialog.class, photo).setup().get();
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
    }

    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private void confirm() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void longPressSelectsAndDeleteAsksThenDeletes() {
        me = signIn("+1 555 0100");
        user("bob", "Bob", false);
        user("carl", "Carl", false);
        msg("bob", "bob", 3, "a", 2000);
        msg("carl", "carl", 3, "b", 1000);
        RecyclerView rv = open();
        click(rv, 0, true);
        TextView count = main.findViewById(R.id.tv_selected_chat);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
        click(rv, 1, false);
        assertEquals("2", count.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(menu().findItem(R.id.menu_item_delete).isVisible());
        assertFalse(menu().findItem(R.id.exit_group_item).isVisible());
        menu().performIdentifierAction(R.id.menu_item_delete, 0);
        confirm();
        assertEquals(0, DataRepository.getInstance().getChats().size());
        assertEquals(View.GONE, count.getVisibility());
        assertNotNull(menu().findItem(R.id.search_item));
    }

    @Test
    public void exitGroupOnlyForAllActiveGroupsAndMuteFollowsTheChat() {
        me = signIn("+1 555 0100");
        user("bob", "Bob", false);
        user("g1", "G1", true);
        user("g2", "G2", true);
        msg("bob", "bob", 3, "a", 3000);
        msg("g1", "g1", 3, "b", 2000);
        msg("g2", "g2", 3, "c", 1000);
        DataRepository.getInstance().setMuted("g1", true);
        RecyclerView rv = open();
        click(rv, 1, true);
        assertFalse(menu().findItem(R.id.menu_item_delete).isVisible());
        assertTrue(menu().findItem(R.id.exit_group_item).isVisible());
        assertEquals(shadowOf(main.getDrawable(R.drawable.ic_volume_up)).getCreatedFromResId(),
                shadowOf(menu().findItem(R.id.menu_item_mute).getIcon()).getCreatedFromResId());
        click(rv, 2, false);
        assertTrue(menu().findItem(R.id.exit_group_item).isVisible());
        assertFalse(menu().findItem(R.id.menu_item_mute).isVisible());
        click(rv, 0, false);
        assertFalse(menu().findItem(R.id.menu_item_delete).isVisible());
        assertFalse(menu().findItem(R.id.exit_group_item).isVisible());
        click(rv, 1, false);
        click(rv, 2, false);
        assertTrue(menu().findItem(R.id.menu_item_delete).isVisible());
        assertEquals(shadowOf(main.getDrawable(R.drawable.ic_volume_off)).getCreatedFromResId(),
                shadowOf(menu().findItem(R.id.menu_item_mute).getIcon()).getCreatedFromResId());
        menu().performIdentifierAction(R.id.menu_item_mute, 0);
        assertTrue(DataRepository.getInstance().getChats().get(0).isMuted());
        click(rv, 1, true);
        menu().performIdentifierAction(R.id.exit_group_item, 0);
        confirm();
        assertFalse(DataRepository.getInstance().getUser("g1").getGroup().isActive());
        click(rv, 1, true);
        assertTrue(menu().findItem(R.id.menu_item_delete).isVisible());
        assertFalse(menu().findItem(R.id.exit_group_item).isVisible());
    }
}
