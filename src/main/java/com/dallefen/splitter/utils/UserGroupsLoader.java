/*
 * Reads and writes the user's broadcast lists in the Realtime Database and mirrors each one
 * locally as a User flagged as a broadcast. loadBroadcasts and createBroadcast both end in
 * saveBroadcast, so a list has the same local shape whether fetched or just created. Results reach
 * the caller only through the callback or listener, once the database call completes.
 */
package com.dallefen.splitter.utils;

import androidx.annotation.NonNull;

import com.dallefen.splitter.model.realms.RealmGroup;
import com.dallefen.splitter.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.RealmList;

/**
 * The user's broadcast lists: broadcasts/&lt;uid&gt;/&lt;broadcastId&gt; (name, users: uid -&gt; true,
 * timestamp); locally a User with isBroadcastBool() and its members as getBroadcast().
 */
public class UserGroupsLoader {

    public interface LoadCallback {
        void onLoaded(boolean success);
    }

    /**
     * On success the second argument is the new broadcast's database key; on failure it is null.
     */
    public interface BroadcastCreationListener {
        void onBroadcastCreated(boolean isSuccessful, String uid);
    }

    private static DatabaseReference broadcasts() {
        return FirebaseDatabase.getInstance().getReference("broadcasts");
    }

    /**
     * Stores every broadcast list of uid locally.
     */
    public static void loadBroadcasts(String uid, LoadCallback callback) {
        // A single read: later changes under broadcasts/uid are not picked up.
        broadcasts().child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot broadcast : snapshot.getChildren()) {
                    RealmList<User> members = new RealmList<>();
                    // Member uids are the child keys; their true values are not read.
                    for (DataSnapshot member : broadcast.child("users").getChildren())
                        members.add(ContactSyncer.localUser(MyApp.getAppContext(), member.getKey()));
                    saveBroadcast(broadcast.getKey(), broadcast.child("name").getValue(String.class), uid, members);
                }
                // Reported as success even when there are no broadcasts and nothing was saved.
                callback.onLoaded(true);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Nothing is stored locally when the read is cancelled.
                callback.onLoaded(false);
            }
        });
    }

    public static void createBroadcast(String title, List<User> users, BroadcastCreationListener listener) {
        String myUid = FirebaseHelper.getCurrentUid();
        // push() makes the key on the device, so ref.getKey() is known before the write finishes
        // and is reused for the local copy.
        DatabaseReference ref = broadcasts().child(myUid).push();
        Map<String, Object> members = new HashMap<>();
        // A uid that appears twice collapses into one key.
        for (User user : users) members.put(user.getUid(), true);
        Map<String, Object> broadcast = new HashMap<>();
        broadcast.put("name", title);
        broadcast.put("users", members);
        broadcast.put("timestamp", ServerValue.TIMESTAMP);
        ref.setValue(broadcast).addOnCompleteListener(task -> {
            // A failed write stores nothing locally.
            if (!task.isSuccessful()) {
                listener.onBroadcastCreated(false, null);
                return;
            }
            RealmList<User> localMembers = new RealmList<>();
            // Locally the passed User objects are kept, while the database holds only their uids.
            localMembers.addAll(users);
            saveBroadcast(ref.getKey(), title, myUid, localMembers);
            listener.onBroadcastCreated(true, ref.getKey());
        });
    }

    private static void saveBroadcast(String broadcastId, String name, String createdBy, RealmList<User> members) {
        User user = new User();
        user.setUid(broadcastId);
        user.setUserName(name);
        // A broadcast has no phone, so an empty string is stored in its place.
        user.setPhone("");
        user.setBroadcastBool(true);
        user.setBroadcast(new RealmGroup(broadcastId, createdBy, members));
        DataRepository.getInstance().save(user);
    }
}
