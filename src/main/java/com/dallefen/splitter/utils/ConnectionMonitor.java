/*
 * Keeps the current user's presence entry in the Firebase Realtime Database in step with the
 * client's connection. The constructor prepares the references and listener and registers a
 * server-side onDisconnect write; start marks the user online and begins listening to
 * ".info/connected", and stop detaches that listener and writes a last-seen time. start and stop
 * are meant to be called in pairs on the same instance.
 */
package com.dallefen.splitter.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class ConnectionMonitor {

   DatabaseReference presenceRef;
   DatabaseReference connectedRef;
   ValueEventListener connectionListener;

   public ConnectionMonitor(){
       setupPresence();
   }

    private void setupPresence() {
        presenceRef = UserRefs.presence.child(FirebaseHelper.getCurrentUid());
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Firebase's ".info/connected" holds true while the client is connected to the
                // server and false otherwise.
                boolean connected = snapshot.getValue(Boolean.class);
                if(connected) {
                    FirebaseHelper.setOnlineStatus();
                } else {
                    //user is disconnected
                    FirebaseHelper.setLastSeenTimestamp();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        // This write is queued on the server and runs there when the connection drops, so the
        // presence entry gets the server's timestamp even if stop never runs.
        presenceRef.onDisconnect().setValue(ServerValue.TIMESTAMP);
    }

    public void stop(){
        connectedRef.removeEventListener(connectionListener);
       FirebaseHelper.setLastSeenTimestamp();
    }

    public void start(){
        FirebaseHelper.setOnlineStatus();
        connectedRef.addValueEventListener(connectionListener);
    }

}
