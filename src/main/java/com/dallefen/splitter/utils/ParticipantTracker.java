/*
 * Works out which remote participant of a group channel should be shown, from per-user integer
 * values under the channel's node in the realtime database. Each added or changed child, other
 * than the local user, either gives that user a Slot with a rising join order or, when the value
 * is 0, drops the user. After each change the callback gets a slot and the latest-joined user
 * found in users, or onUserRemoved once no slots remain. stop detaches the listener.
 */
package com.dallefen.splitter.utils;

import com.dallefen.splitter.model.realms.User;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;
import java.util.List;

public class ParticipantTracker {

    /*List of possible participants*/
    private  List<User> users;
    /*channel unique id*/
    private String key;
    /*slots by user id*/
    private HashMap<String,Slot> slots;
    /*event callback*/
    public interface Callback{
        void onUserAssigned(int slot,String key,User user);
        void onUserRemoved(String key);
    }

    ChildEventListener listener;
    /**
     * The listener is attached at once, so the channel's existing children arrive as onChildAdded
     * right after construction.
     */
    public ParticipantTracker(List<User> users, final String key, final Callback callback){
        this.users=users;
        this.key=key;
        slots=new HashMap<>();
        /*listener for users joining or leaving the channel*/
        listener=new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                handleSnapshot(snapshot,callback,key);
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                handleSnapshot(snapshot,callback,key);
            }
            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        FirebaseRefs.channelsRef.child(key).addChildEventListener(listener);
    }

    private void handleSnapshot(DataSnapshot snapshot, Callback callback, String key) {
        // Null values and the local user's own entry are skipped.
        if(snapshot.getValue()==null)
            return;
        if(snapshot.getKey().equals(FirebaseHelper.getCurrentUid()))
            return;

        int status=snapshot.getValue(Integer.class);
        int slot;
        User user;
        String userId=snapshot.getKey();
        // Value 0 removes the user. Example: with slots a:(1, order 0) and b:(2, order 1), b
        // sending 0 leaves only a, so a is reported with slot 1. If a is not in users, nothing is
        // reported.
        if(status==0){
            slots.remove(userId);
            if(slots.isEmpty()) {
               callback.onUserRemoved(key);
                return;
            }
            user=currentUser();
            if (user == null) return;
            Slot userSlot=slots.get(user.getUid());
            if(userSlot==null) return;
            slot=userSlot.slot;
        }
        else{
            // Any other value is the slot number. A re-sent value replaces the user's entry with a
            // new, higher order, because nextOrder runs before the put.
            slots.put(userId, new Slot(status,nextOrder()));
            user=currentUser();
            slot=status;
        }
        callback.onUserAssigned(slot, key, user);
    }

    /**
     * return 0 if there is no user ,else return the next order (incremental)
     */
    private int nextOrder() {
        // Example: orders 0 and 2 give 3, and a single order 0 gives 1. An empty map gives 0, so
        // the first user gets order 0.
        if(slots.isEmpty())
            return  0;

        int lastOrder=0;
        for (String userId : slots.keySet()) {
            Slot slot=slots.get(userId);
            if(slot.order>lastOrder){
                lastOrder=slot.order;
            }
        }
        lastOrder++;
        return  lastOrder;
    }

    /**
     * @return the User that should be playing in the video player
     * it is the one that joined last, if nobody is in it may return null
     */
    private User currentUser(){
        // Takes the greatest order above 0, or the only entry when one slot exists. An id missing
        // from users still raises the threshold but is skipped, so a lower-order match met earlier
        // in the iteration can be returned.
        int order= 0;
        User user=null;
        for (String userId : slots.keySet()) {
            Slot slot=slots.get(userId);
            if(slot.order>order || slots.size()==1){
                order =slot.order;
                int index= UserListUtils.indexOf(userId,users);
                if(index==-1)
                    continue;
                user=users.get(index);
            }
        }
        return user;
    }

    public void stop(){
        FirebaseRefs.channelsRef.child(key).removeEventListener(listener);
    }


    private class Slot{
        public int slot;
        public int order;
    
        public Slot(int slot, int order) {
            this.slot = slot;
            this.order = order;
        }
    }

}
