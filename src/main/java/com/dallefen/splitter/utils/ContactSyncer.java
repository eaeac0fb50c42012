/*
 * Creates, reads, leaves and syncs chat groups and pending contacts by joining Firebase Realtime
 * Database writes or single reads with the local store in DataRepository. Each result comes back
 * through a callback after the database answers. fetchGroup turns a group node into a local group
 * User through saveGroup, and localUser resolves each member uid. createGroup, updateGroup,
 * fetchAndCreateGroup, fetchUserGroups and the by-id group sync all go through this same path, and
 * each callback reports only whether the group could be read and stored.
 */
package com.dallefen.splitter.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dallefen.splitter.model.realms.ContactRecord;
import com.dallefen.splitter.model.realms.GroupEvent;
import com.dallefen.splitter.model.realms.RealmGroup;
import com.dallefen.splitter.model.realms.User;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.RealmList;

/**
 * Groups and contacts between the database and the local store. A group is kept in
 * groups/&lt;groupId&gt; (info: name, createdBy, timestamp; users: uid -&gt; true) and indexed per member
 * in userGroups/&lt;uid&gt;/&lt;groupId&gt;; locally it is a User with isGroupBool() and its RealmGroup.
 */
public class ContactSyncer {

    /**
     * Receives true only when every database step the caller started has succeeded. Callers of
     * updateGroup, fetchAndCreateGroup and syncContact may pass null, but fetchUserGroups and
     * leaveGroup call it without a null check.
     */
    public interface GroupsCallback {
        void onComplete(boolean success);
    }

    public interface GroupCreationListener {
        void onGroupCreated(boolean isSuccessful, String uid);
    }

    /**
     * Receives the stored group, or null when the group node does not exist or the read was
     * cancelled.
     */
    private interface GroupLoaded {
        void onLoaded(User group);
    }

    private static DatabaseReference userGroups() {
        return FirebaseDatabase.getInstance().getReference("userGroups");
    }

    /**
     * Creates the group with the given members and the current user, then stores it locally with a
     * "created" event and reports its uid.
     */
    public static void createGroup(Context context, String title, List<User> users, GroupCreationListener listener) {
        String myUid = FirebaseHelper.getCurrentUid();
        // push().getKey() makes a new unique key on the device without a round trip, so the id is
        // known before any write is sent.
        String groupId = UserRefs.groups.push().getKey();
        List<String> memberIds = new ArrayList<>();
        for (User user : users) memberIds.add(user.getUid());
        // The creator is always a member, even when absent from users, and is added only once.
        if (!memberIds.contains(myUid)) memberIds.add(myUid);

        Map<String, Object> info = new HashMap<>();
        info.put("name", title);
        info.put("createdBy", myUid);
        info.put("timestamp", ServerValue.TIMESTAMP);
        Map<String, Object> members = new HashMap<>();
        List<Task<Void>> writes = new ArrayList<>();
        for (String uid : memberIds) {
            members.put(uid, true);
            // The member index entries and the group node (below) are written in parallel. whenAll
            // fails if any one of these writes fails.
            writes.add(userGroups().child(uid).child(groupId).setValue(true));
        }
        Map<String, Object> group = new HashMap<>();
        group.put("info", info);
        group.put("users", members);
        writes.add(UserRefs.groups.child(groupId).setValue(group));

        Tasks.whenAll(writes).addOnCompleteListener(task -> {
            // On failure nothing is stored locally and the listener gets a null uid.
            if (!task.isSuccessful()) {
                listener.onGroupCreated(false, null);
                return;
            }
            RealmList<User> localMembers = new RealmList<>();
            for (String uid : memberIds) localMembers.add(localUser(context, uid));
            // The photo and thumbnail are null because a new group has none yet.
            User groupUser = saveGroup(groupId, title, new RealmGroup(groupId, myUid, localMembers), null, null);
            new GroupEvent(myUid, 1, null).createGroupEvent(groupUser, null);
            listener.onGroupCreated(true, groupId);
        });
    }

    /**
     * Refreshes the local group from the database and records the event in its chat.
     */
    public static void updateGroup(Context context, String groupId, GroupEvent event, GroupsCallback callback) {
        fetchGroup(context, groupId, group -> {
            // The event is recorded only when the group was read. A null event just refreshes the
            // group.
            if (group != null && event != null) event.createGroupEvent(group, null);
            if (callback != null) callback.onComplete(group != null);
        });
    }

    /**
     * Stores the group from the database locally; notifyMembers also tells its members.
     */
    public static void fetchAndCreateGroup(Context context, String groupId, boolean notifyMembers, GroupsCallback callback) {
        fetchGroup(context, groupId, group -> {
            if (group != null && notifyMembers) FirebaseHelper.notifyMembers(context, groupId);
            if (callback != null) callback.onComplete(group != null);
        });
    }

    /**
     * Stores every group of the current user locally; success once all were read.
     */
    public static void fetchUserGroups(GroupsCallback callback) {
        userGroups().child(FirebaseHelper.getCurrentUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<String> groupIds = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) groupIds.add(child.getKey());
                // With no groups the counter below would never reach zero, so success is reported
                // at once.
                if (groupIds.isEmpty()) {
                    callback.onComplete(true);
                    return;
                }
                // Each group fetch runs on its own. The counter tracks how many fetches are still
                // unfinished, and the one-element array is a mutable flag the lambdas can change.
                // For example, with 3 groups where the second is missing, the flag turns false,
                // the count falls 3, 2, 1, 0, and the callback runs once with false after the last
                // answer.
                AtomicInteger remaining = new AtomicInteger(groupIds.size());
                boolean[] success = {true};
                for (String groupId : groupIds) {
                    fetchGroup(MyApp.getAppContext(), groupId, group -> {
                        if (group == null) success[0] = false;
                        if (remaining.decrementAndGet() == 0) callback.onComplete(success[0]);
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                callback.onComplete(false);
            }
        });
    }

    /**
     * Takes uid out of the group's members and its group index.
     */
    public static void leaveGroup(String groupId, String uid, GroupsCallback callback) {
        Task<Void> members = UserRefs.groups.child(groupId).child("users").child(uid).removeValue();
        Task<Void> index = userGroups().child(uid).child(groupId).removeValue();
        // Both removals run in parallel, and the result is true only if both succeeded.
        Tasks.whenAll(members, index).addOnCompleteListener(task -> callback.onComplete(task.isSuccessful()));
    }

    /**
     * A pending contact synced by phone number: the user with that number is stored and the
     * record dropped.
     */
    public static void syncContact(Context context, String id, String phone, GroupsCallback callback) {
        FirebaseHelper.fetchUserByPhone(phone, new FirebaseHelper.UserCallback() {
            @Override
            public void onNoUser() {
                // When no user has the number, the record stays so it can be retried later.
                if (callback != null) callback.onComplete(false);
            }

            @Override
            public void onUserReceived(User user) {
                // The name and in-contacts flag come from the phone's own contacts, not from the
                // database, before the user is saved.
                user.setUserName(DisplayNameFormatter.getContactName(context, phone));
                user.setStoredInContacts(DisplayNameFormatter.isInContacts(context, phone));
                DataRepository.getInstance().save(user);
                DataRepository.getInstance().removeRecord(ContactRecord.class, id);
                if (callback != null) callback.onComplete(true);
            }
        });
    }

    /**
     * A pending contact synced by id: the group, or the user, is stored and the record dropped.
     */
    public static void syncContact(Context context, String id, boolean isGroup, GroupsCallback callback) {
        if (isGroup) {
            fetchGroup(context, id, group -> contactSynced(id, group != null, callback));
            return;
        }
        FirebaseHelper.fetchUser(context, id, new FirebaseHelper.UserCallback() {
            @Override
            public void onNoUser() {
                contactSynced(id, false, callback);
            }

            @Override
            public void onUserReceived(User user) {
                // The received user is not saved here. A found user only marks the record as
                // synced.
                contactSynced(id, true, callback);
            }
        });
    }

    private static void contactSynced(String id, boolean success, GroupsCallback callback) {
        // The record is removed only on success, so failed syncs remain in getPendingContacts.
        if (success) DataRepository.getInstance().removeRecord(ContactRecord.class, id);
        if (callback != null) callback.onComplete(success);
    }

    private static void fetchGroup(Context context, String groupId, GroupLoaded loaded) {
        UserRefs.groups.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    loaded.onLoaded(null);
                    return;
                }
                DataSnapshot info = snapshot.child("info");
                String myUid = FirebaseHelper.getCurrentUid();
                RealmList<User> members = new RealmList<>();
                boolean isMember = false;
                for (DataSnapshot member : snapshot.child("users").getChildren()) {
                    // The current user counts as a member only if their uid is a key under users.
                    // A group they have left is still stored but set inactive.
                    if (member.getKey().equals(myUid)) isMember = true;
                    members.add(localUser(context, member.getKey()));
                }
                // A missing createdBy, name, photo or thumbImg child reads as null.
                RealmGroup group = new RealmGroup(groupId, info.child("createdBy").getValue(String.class), members);
                group.setActive(isMember);
                loaded.onLoaded(saveGroup(groupId, info.child("name").getValue(String.class), group,
                        info.child("photo").getValue(String.class), info.child("thumbImg").getValue(String.class)));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                loaded.onLoaded(null);
            }
        });
    }

    private static User saveGroup(String groupId, String name, RealmGroup group, String photo, String thumbImg) {
        User user = new User();
        user.setUid(groupId);
        user.setUserName(name);
        user.setPhone("");
        user.setGroupBool(true);
        user.setGroup(group);
        user.setPhoto(photo);
        user.setThumbImg(thumbImg);
        // The new User replaces the stored one when saved, so the locally downloaded photo path is
        // copied over first. Otherwise it would be lost on every refresh.
        User stored = DataRepository.getInstance().getUser(groupId);
        if (stored != null) user.setUserLocalPhoto(stored.getUserLocalPhoto());
        DataRepository.getInstance().save(user);
        // The object is read back from the store so callers get the stored copy rather than the
        // unsaved one built here.
        return DataRepository.getInstance().getUser(groupId);
    }

    /**
     * The stored user with this uid; an unknown one is fetched and stands meanwhile as its uid.
     */
    static User localUser(Context context, String uid) {
        User user = DataRepository.getInstance().getUser(uid);
        if (user != null) return user;
        // An unknown uid is returned as an unsaved User holding only its uid. The fetch started
        // below has empty callbacks, so the returned object is never filled in by it. With a null
        // context no fetch is made.
        user = new User();
        user.setUid(uid);
        if (context != null) FirebaseHelper.fetchUser(context, uid, new FirebaseHelper.UserCallback() {
            @Override
            public void onNoUser() {
            }

            @Override
            public void onUserReceived(User received) {
            }
        });
        return user;
    }
}
