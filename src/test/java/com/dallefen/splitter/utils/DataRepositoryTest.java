package com.dallefen.splitter.utils;

import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.model.realms.ChatEntry;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.realms.UserStatuses;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import io.realm.RealmResults;

import static org.junit.Assert.*;

public class DataRepositoryTest extends AppTest {
    private final DataRepository repo = DataRepository.getInstance();

    private User user(String uid, String name, boolean group) {
        User u = new User();
        u.setUid(uid);
        u.setUserName(name);
        u.setPhone("+1" + uid.hashCode());
        u.setGroupBool(group);
        repo.save(u);
        return repo.getUser(uid);
    }

    private void message(String chatId, String id, int type, long time) {
        repo.saveMessage(new ChatMessage(id, chatId, chatId, "me", type, "hi", String.valueOf(time)));
    }

    private void call(String id, String uid, long time) {
        repo.saveCallLog(new CallLog2(id, repo.getUser(uid), 2, time, "+1" + uid.hashCode(), false));
    }

    @Test // chats, calls and contacts match names in any case; the results follow later writes
    public void searchesIgnoreCaseAndFollowLaterWrites() {
        String me = signIn("+15550100");
        user(me, "Me Lia", false);
        user("a", "Alice", false);
        user("b", "Bob", false);
        message("a", "m1", 3, 1000);
        message("b", "m2", 3, 2000);
        RealmResults<ChatEntry> chats = repo.searchChats("aLI");
        assertEquals(1, chats.size());
        message("c", "m3", 3, 3000);
        assertEquals(1, chats.size());
        user("c", "Malik", false);
        assertEquals("c", chats.get(0).getChatId());
        assertEquals(2, chats.size());

        call("k1", "a", 1000);
        RealmResults<CallLog2> calls = repo.searchCalls("ALICE");
        assertEquals(1, calls.size());
        call("k2", "a", 2000);
        call("k3", "b", 3000);
        assertEquals("k2", calls.get(0).getCallId());
        assertEquals(2, calls.size());

        RealmResults<User> contacts = repo.searchContacts("LI", false);
        assertEquals(2, contacts.size());
        user("g", "Lions", true);
        assertEquals(2, contacts.size());
        assertEquals(3, repo.searchContacts("li", true).size());
    }

    @Test // a chat goes with its messages, not its contact; a call goes from the log; unread counts
    public void deletesDropTheChatWithItsMessagesAndTheCall() {
        user("a", "Alice", false);
        message("a", "m1", 3, 1000);
        message("a", "m2", 1, 2000);
        message("b", "m3", 3, 3000);
        message("b", "m4", 3, 4000);
        RealmResults<ChatEntry> chats = repo.getChats();
        assertEquals("b", chats.get(0).getChatId());
        assertEquals(2, chats.get(0).getUnreadCount());
        assertEquals(1, chats.get(1).getUnreadCount());
        repo.deleteChat("a");
        assertEquals(1, chats.size());
        assertEquals(0, repo.getMessagesForUser("a").size());
        assertEquals(2, repo.getMessagesForUser("b").size());
        assertNotNull(repo.getUser("a"));

        call("k1", "a", 1000);
        call("k2", "a", 2000);
        RealmResults<CallLog2> calls = repo.getCallLogs();
        repo.deleteCallLog(calls.get(0));
        assertEquals(1, calls.size());
        assertEquals("k1", calls.get(0).getCallId());
    }

    @Test // an uploaded photo is written to the chat and shown as sent
    public void uploadMarksThePhotoSent() throws Exception {
        String me = signIn("+15550100");
        File photo = new File(app().getCacheDir(), "p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2});
        ChatMessage m = new ChatMessage("m1", "a", me, "a", 2, "", "1000");
        m.setLocalPath(photo.getPath());
        m.setStatus(1);
        repo.saveMessage(m);
        MediaTransferManager.startTransfer(repo.getMessage("m1", "a"), app(), null);
        idle();
        assertEquals(2, repo.getMessage("m1", "a").getStatus());
        assertEquals(1, repo.getMessage("m1", "a").getMessageStat());
    }

    @Test // mute toggles; view counts are kept; seen users' statuses go after unseen ones
    public void muteAndStatusViewCounts() {
        String me = signIn("+15550100");
        message("a", "m1", 3, 1000);
        ChatEntry chat = repo.getChats().get(0);
        repo.setMuted("a", !chat.isMuted());
        assertTrue(repo.getChats().get(0).isMuted());
        repo.setMuted("a", !chat.isMuted());
        assertFalse(repo.getChats().get(0).isMuted());

        repo.addUserStatus(me, new Status("s1", me, 1000, "x", null, null, 1));
        repo.updateViewCount("s1", 3);
        assertEquals(3, repo.getUserStatuses(me).getStatuses().get(0).getSeenCount());

        repo.addUserStatus("a", new Status("s2", "a", 2000, "x", null, null, 1));
        repo.addUserStatus("b", new Status("s3", "b", 1000, "x", null, null, 1));
        RealmResults<UserStatuses> all = repo.getAllUserStatuses();
        assertEquals(2, all.size());
        assertEquals("a", all.get(0).getUserId());
        repo.setStatusSeen("s2");
        assertEquals("b", all.get(0).getUserId());
    }
}
