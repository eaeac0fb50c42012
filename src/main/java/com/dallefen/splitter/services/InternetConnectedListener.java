/*
 * Watches Firebase's connection flag and, each time the client reports connected, pushes locally
 * pending group messages, loans, payments and contacts through the syncers, then sets the online
 * status if the app is visible. Each start also registers a server-side write of the disconnect
 * timestamp into the current user's presence node. Only one connection listener is kept per
 * instance, and onDestroy removes it and then starts the service again.
 */
package com.dallefen.splitter.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.ContactRecord;
import com.dallefen.splitter.model.realms.LoanRecord;
import com.dallefen.splitter.model.realms.PaymentRecord;
import com.dallefen.splitter.utils.ContactSyncer;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.GroupSyncer;
import com.dallefen.splitter.utils.MyApp;
import com.dallefen.splitter.utils.UserRefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class InternetConnectedListener extends Service {

    DatabaseReference connectedRef;
    DatabaseReference userPresenceRef;
    ValueEventListener connectedListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase's .info/connected path holds a boolean that is true while the client has a live
        // connection to the database.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        // The current uid must be available when the service is created, because the presence
        // reference is built from it here.
        userPresenceRef = UserRefs.presence.child(FirebaseHelper.getCurrentUid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectedListener != null) connectedRef.removeEventListener(connectedListener);
        // Destroying the service immediately issues a new start command for the same class.
        startService(new Intent(this, InternetConnectedListener.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // one listener per service: a repeated start replaces it
        if (connectedListener != null) connectedRef.removeEventListener(connectedListener);
        // The listener fires with the current value once when attached and again on every connect
        // and disconnect, so syncing runs after each reconnection.
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    syncGroups();
                    syncLoans();
                    syncPendingPayments();
                    syncContacts();
                    if (MyApp.isVisible())
                        FirebaseHelper.setOnlineStatus();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The timestamp is written by the server when it sees this client disconnect, not by the
        // app.
        userPresenceRef.onDisconnect().setValue(ServerValue.TIMESTAMP);
        return START_STICKY;
    }

    private void syncContacts(){
        for (ContactRecord record :DataRepository.getInstance().getPendingContacts()){
            String id = record.getId();
            // Contacts of type 2 are synced by phone number; every other type uses the overload
            // that takes a false flag.
            if(record.getType() ==2){
                ContactSyncer.syncContact(this, id, record.getPhone(), null);
            }else {
                ContactSyncer.syncContact(this, id, false, null);
            }
        }
    }
    private void syncGroups() {
        // With no pending group messages nothing is synced; otherwise syncGroup runs once per
        // message, so two messages of one group sync that group twice.
        if(DataRepository.getInstance().getPendingGroupMessages().isEmpty())
            return;
        for (ChatMessage msg : DataRepository.getInstance().getPendingGroupMessages()) {
            GroupSyncer.syncGroup(this, msg.getGroupId(), msg.getGroupName());
        }
    }

    private void syncLoans() {
        for (LoanRecord loanRecord : DataRepository.getInstance().getLoans()) {
            GroupSyncer.syncLoan(this, loanRecord.getId(), loanRecord.getGroupId(), null, loanRecord.getAmount());
        }
    }

    private void syncPendingPayments() {
        for (PaymentRecord paymentRecord : DataRepository.getInstance().getPaymentRecords()) {
            GroupSyncer.syncPayment(this, paymentRecord.getId(), paymentRecord.getLoanId(), null);
        }
    }
}
