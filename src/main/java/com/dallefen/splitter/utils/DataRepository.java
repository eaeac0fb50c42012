package com.dallefen.splitter.utils;

import com.dallefen.splitter.model.realms.CallLog2;
import com.dallefen.splitter.model.realms.ChatEntry;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.ContactRecord;
import com.dallefen.splitter.model.realms.LoanRecord;
import com.dallefen.splitter.model.realms.PaymentRecord;
import com.dallefen.splitter.model.realms.PendingMessageState;
import com.dallefen.splitter.model.realms.Status;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.realms.UserStatuses;
import com.dallefen.splitter.model.types.MessageTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The app's local store (the default Realm). Reads return the stored objects; lists are live
 * results that follow later writes. Every write runs in a transaction of its own, or in the
 * caller's when one is open.
 */
public class DataRepository {

    private static DataRepository instance;

    private DataRepository() {
    }

    public static synchronized DataRepository getInstance() {
        if (instance == null) instance = new DataRepository();
        return instance;
    }

    private Realm realm() {
        return Realm.getDefaultInstance();
    }

    private void write(Realm.Transaction transaction) {
        Realm realm = realm();
        if (realm.isInTransaction()) transaction.execute(realm);
        else realm.executeTransaction(transaction);
    }

    // ---- users and contacts ----

    public User getUser(String uid) {
        return realm().where(User.class).equalTo("uid", uid).findFirst();
    }

    /** the stored users that are people (no groups or broadcasts) */
    public RealmResults<User> getUsers() {
        return people().findAll();
    }

    /** the people stored in the phone's contacts that the user can pick (themselves excepted), by name */
    public RealmResults<User> getContacts() {
        return people().equalTo("storedInContacts", true).notEqualTo("uid", FirebaseHelper.getCurrentUid()).sort("userName").findAll();
    }

    /** the people, groups and broadcasts the user can send to (themselves excepted), by name */
    public RealmResults<User> getForwardTargets() {
        return realm().where(User.class).notEqualTo("uid", FirebaseHelper.getCurrentUid()).sort("userName").findAll();
    }

    /** the people whose name or number contains term (any case): the phone's contacts, or everyone with groups and broadcasts when includeGroups */
    public RealmResults<User> searchContacts(String term, boolean includeGroups) {
        RealmQuery<User> query = realm().where(User.class)
                .beginGroup().contains("userName", term, Case.INSENSITIVE).or().contains("phone", term).endGroup()
                .notEqualTo("uid", FirebaseHelper.getCurrentUid());
        if (!includeGroups) query.equalTo("groupBool", false).equalTo("broadcastBool", false).equalTo("storedInContacts", true);
        return query.sort("userName").findAll();
    }

    private RealmQuery<User> people() {
        return realm().where(User.class).equalTo("groupBool", false).equalTo("broadcastBool", false);
    }

    public void save(RealmModel object) {
        write(realm -> realm.copyToRealmOrUpdate(object));
    }

    public void setThumbImg(String uid, String thumbImg) {
        User user = getUser(uid);
        if (user != null) write(realm -> user.setThumbImg(thumbImg));
    }

    /** the user's photo is now url, downloaded to newLocalPath; a different old file is deleted */
    public void savePhoto(String uid, String url, String newLocalPath, String oldLocalPath) {
        User user = getUser(uid);
        if (user != null) write(realm -> {
            user.setPhoto(url);
            user.setUserLocalPhoto(newLocalPath);
        });
        if (oldLocalPath != null && !oldLocalPath.equals(newLocalPath)) FileUtils.deleteFile(oldLocalPath);
    }

    /** the contact syncs still to be sent */
    public List<ContactRecord> getPendingContacts() {
        return realm().where(ContactRecord.class).findAll();
    }

    // ---- chats ----

    /** all chats, the latest message first */
    public RealmResults<ChatEntry> getChats() {
        return realm().where(ChatEntry.class).sort("lastMessageTimestamp", Sort.DESCENDING).findAll();
    }

    /** the chats whose name contains query (any case), the latest message first */
    public RealmResults<ChatEntry> searchChats(String query) {
        return realm().where(ChatEntry.class).contains("user.userName", query, Case.INSENSITIVE)
                .sort("lastMessageTimestamp", Sort.DESCENDING).findAll();
    }

    private ChatEntry getChatEntry(String chatId) {
        return realm().where(ChatEntry.class).equalTo("chatId", chatId).findFirst();
    }

    /** deletes the chat and its messages */
    public void deleteChat(String chatId) {
        write(realm -> {
            realm.where(ChatMessage.class).equalTo("chatId", chatId).findAll().deleteAllFromRealm();
            realm.where(ChatEntry.class).equalTo("chatId", chatId).findAll().deleteAllFromRealm();
        });
    }

    public void setMuted(String chatId, boolean muted) {
        ChatEntry chat = getChatEntry(chatId);
        if (chat != null) write(realm -> chat.setMuted(muted));
    }

    /** the chat's messages are read: its unread count goes back to 0 */
    public void setRead(String chatId) {
        ChatEntry chat = getChatEntry(chatId);
        if (chat != null) write(realm -> chat.setUnreadCount(0));
    }

    /** marks the current user as out of the group */
    public void exitGroup(String chatId) {
        User group = getUser(chatId);
        if (group != null && group.getGroup() != null) write(realm -> group.getGroup().setActive(false));
    }

    // ---- messages ----

    /**
     * Stores the message and makes it the last one of its chat (the chat is created when new); a
     * message from someone else counts as unread.
     */
    public void saveMessage(ChatMessage message) {
        write(realm -> {
            ChatMessage stored = realm.copyToRealmOrUpdate(message);
            ChatEntry chat = getChatEntry(stored.getChatId());
            if (chat == null) {
                User user = getUser(stored.getChatId());
                if (user == null) {
                    user = new User();
                    user.setUid(stored.getChatId());
                }
                chat = realm.copyToRealmOrUpdate(new ChatEntry(stored.getChatId(), user));
            }
            chat.setLastMessage(stored);
            if (!stored.isOwnMessage() && stored.getType() != MessageTypes.GROUP_EVENT)
                chat.setUnreadCount(chat.getUnreadCount() + 1);
        });
    }

    public ChatMessage getMessage(String messageId, String chatId) {
        return realm().where(ChatMessage.class).equalTo("messageId", messageId).equalTo("chatId", chatId).findFirst();
    }

    public ChatMessage getMessage(String messageId) {
        return realm().where(ChatMessage.class).equalTo("messageId", messageId).findFirst();
    }

    /** the messages of the chat with uid, oldest first */
    public RealmResults<ChatMessage> getMessagesForUser(String uid) {
        return realm().where(ChatMessage.class).equalTo("chatId", uid).sort("timestamp").findAll();
    }

    /** every copy of a group (or broadcast) message */
    public RealmResults<ChatMessage> getGroupMessages(String messageId) {
        return realm().where(ChatMessage.class).equalTo("messageId", messageId).equalTo("group", true).findAll();
    }

    /** the group messages not sent yet, whose groups are synced again when the connection returns */
    public RealmResults<ChatMessage> getPendingGroupMessages() {
        return realm().where(ChatMessage.class).equalTo("group", true).equalTo("messageStat", 0).findAll();
    }

    /** one message of the group for each member it was kept for */
    public List<ChatMessage> getGroupMembers(String groupId) {
        Map<String, ChatMessage> members = new LinkedHashMap<>();
        for (ChatMessage message : realm().where(ChatMessage.class).equalTo("groupId", groupId).isNotNull("memberId").findAll()) {
            if (!members.containsKey(message.getMemberId())) members.put(message.getMemberId(), message);
        }
        return new ArrayList<>(members.values());
    }

    private RealmResults<ChatMessage> copies(String messageId) {
        return realm().where(ChatMessage.class).equalTo("messageId", messageId).findAll();
    }

    /** the message stat (0 pending, 1 sent, 2 received, 3 read) of every copy */
    public void setMessageStatus(String messageId, int stat) {
        write(realm -> {
            for (ChatMessage message : copies(messageId)) message.setMessageStat(stat);
        });
    }

    /** the message stat of the copy in chatId */
    public void updateMessageState(String messageId, String chatId, int stat) {
        ChatMessage message = getMessage(messageId, chatId);
        if (message != null) write(realm -> message.setMessageStat(stat));
    }

    public void updateVoiceMessageState(String messageId, String chatId) {
        ChatMessage message = getMessage(messageId, chatId);
        if (message != null) write(realm -> message.setVoiceMessageSeen(true));
    }

    /** the media transfer status (1 transferring, 2 done, 3 failed, 4 cancelled) */
    public void setStatus(String messageId, int status) {
        write(realm -> {
            for (ChatMessage message : copies(messageId)) message.setStatus(status);
        });
    }

    /** after an upload: done (2) means the record is written, so a pending message is now sent */
    public void setUploadStatus(String messageId, int status) {
        write(realm -> {
            for (ChatMessage message : copies(messageId)) {
                message.setStatus(status);
                if (status == 2 && message.getMessageStat() == 0) message.setMessageStat(1);
            }
        });
    }

    public void setStatusAndPath(String messageId, int status, String path) {
        write(realm -> {
            for (ChatMessage message : copies(messageId)) {
                message.setStatus(status);
                message.setLocalPath(path);
            }
        });
    }

    public void setMessageContent(String messageId, String content) {
        write(realm -> {
            for (ChatMessage message : copies(messageId)) message.setContent(content);
        });
    }

    /** the Base64 preview of the message's media */
    public void setMessageThumb(String messageId, String chatId, String base64) {
        ChatMessage message = getMessage(messageId, chatId);
        if (message != null) write(realm -> message.setThumb(base64));
    }

    // ---- message states not written to the database yet ----

    private PendingMessageState pendingState(Realm realm, String myUid, String messageId) {
        PendingMessageState state = realm.where(PendingMessageState.class).equalTo("messageId", messageId).findFirst();
        return state != null ? state : realm.copyToRealm(new PendingMessageState(messageId, myUid));
    }

    public void savePendingMessageState(String myUid, String messageId, int stat) {
        write(realm -> pendingState(realm, myUid, messageId).setStat(stat));
    }

    public void savePendingVoiceMessageState(String myUid, String messageId, boolean seen) {
        write(realm -> pendingState(realm, myUid, messageId).setVoiceSeen(seen));
    }

    public RealmResults<PendingMessageState> getPendingMessageStates() {
        return realm().where(PendingMessageState.class).findAll();
    }

    public void removePendingMessageState(String messageId) {
        removePendingState(messageId, false);
    }

    public void removePendingVoiceMessageState(String messageId) {
        removePendingState(messageId, true);
    }

    private void removePendingState(String messageId, boolean voice) {
        PendingMessageState state = realm().where(PendingMessageState.class).equalTo("messageId", messageId).findFirst();
        if (state == null) return;
        write(realm -> {
            if (voice) state.setVoiceSeen(false);
            else state.setStat(0);
            if (state.getStat() == 0 && !state.isVoiceSeen()) state.deleteFromRealm();
        });
    }

    // ---- statuses ----

    /** the user's statuses; the current user's own row is made (empty) when missing */
    public UserStatuses getUserStatuses(String uid) {
        RealmQuery<UserStatuses> query = realm().where(UserStatuses.class).equalTo("userId", uid);
        if (query.findFirst() == null && uid.equals(FirebaseHelper.getCurrentUid()))
            write(realm -> realm.copyToRealm(new UserStatuses(uid)));
        return query.findFirst();
    }

    /** the other users' statuses: unseen ones first, each part the latest first */
    public RealmResults<UserStatuses> getAllUserStatuses() {
        return realm().where(UserStatuses.class).notEqualTo("userId", FirebaseHelper.getCurrentUid()).isNotEmpty("statuses")
                .sort(new String[]{"areAllSeen", "lastStatusTimestamp"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING}).findAll();
    }

    public Status getStatus(String statusId) {
        return realm().where(Status.class).equalTo("statusId", statusId).findFirst();
    }

    /** stores the status and adds it to the user's statuses */
    public void addUserStatus(String uid, Status status) {
        write(realm -> {
            Status stored = realm.copyToRealmOrUpdate(status);
            UserStatuses userStatuses = getUserStatuses(uid);
            if (userStatuses == null) userStatuses = realm.copyToRealm(new UserStatuses(uid));
            if (!userStatuses.getStatuses().contains(stored)) userStatuses.getStatuses().add(stored);
            userStatuses.refresh();
        });
    }

    public void removeStatus(String uid, String statusId) {
        Status status = getStatus(statusId);
        if (status == null) return;
        write(realm -> {
            status.deleteFromRealm();
            UserStatuses userStatuses = getUserStatuses(uid);
            if (userStatuses != null) userStatuses.refresh();
        });
    }

    public void setStatusLocalPath(String statusId, String path) {
        Status status = getStatus(statusId);
        if (status != null) write(realm -> status.setLocalPath(path));
    }

    /** how many users viewed the (own) status */
    public void updateViewCount(String statusId, int count) {
        Status status = getStatus(statusId);
        if (status != null) write(realm -> status.setSeenCount(count));
    }

    public void setStatusSeen(String statusId) {
        Status status = getStatus(statusId);
        if (status == null) return;
        write(realm -> {
            status.setSeen(true);
            UserStatuses userStatuses = getUserStatuses(status.getUserId());
            if (userStatuses != null) userStatuses.refresh();
        });
    }

    // ---- call logs ----

    /** the call log, the latest call first */
    public RealmResults<CallLog2> getCallLogs() {
        return realm().where(CallLog2.class).sort("timestamp", Sort.DESCENDING).findAll();
    }

    /** the calls whose name (any case) or number contains query, the latest first */
    public RealmResults<CallLog2> searchCalls(String query) {
        return realm().where(CallLog2.class).contains("user.userName", query, Case.INSENSITIVE).or().contains("phone", query)
                .sort("timestamp", Sort.DESCENDING).findAll();
    }

    public CallLog2 getCallLog(String callId) {
        return realm().where(CallLog2.class).equalTo("callId", callId).findFirst();
    }

    public void deleteCallLog(CallLog2 callLog) {
        if (callLog.isValid()) write(realm -> callLog.deleteFromRealm());
    }

    public void setCallDuration(String callId, int seconds) {
        CallLog2 callLog = getCallLog(callId);
        if (callLog != null) write(realm -> callLog.setDuration(seconds));
    }

    // ---- loans and payments still to be sent ----

    public RealmResults<LoanRecord> getLoans() {
        return realm().where(LoanRecord.class).findAll();
    }

    public RealmResults<PaymentRecord> getPaymentRecords() {
        return realm().where(PaymentRecord.class).findAll();
    }

    /** drops the loan, payment or contact record with this id once it has been sent */
    public void removeRecord(Class<? extends RealmModel> type, String id) {
        write(realm -> realm.where(type).equalTo("id", id).findAll().deleteAllFromRealm());
    }
}
