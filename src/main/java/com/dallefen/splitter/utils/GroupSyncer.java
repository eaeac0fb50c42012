package com.dallefen.splitter.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.LoanRecord;
import com.dallefen.splitter.model.realms.PaymentRecord;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.services.NetworkService;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.shared.core.model.SyncFinishedEvent;

/**
 * Syncs the device contacts, the user's groups, forwarded messages and the group messages, loans
 * and payments still to be sent.
 */
public class GroupSyncer {

    /**
     * Fetches and stores the groups and broadcast lists of the user (NetworkService).
     */
    public static void start(Context context) {
        context.startService(new Intent(context, NetworkService.class).setAction("intent-action-fetch-user-groups"));
    }

    /**
     * Stores the app's users among the device contacts, under their contact names, then posts
     * SyncFinishedEvent.
     */
    public static void sync(Context context) {
        Map<String, String> contacts = readContacts(context);
        AtomicInteger remaining = new AtomicInteger(contacts.size());
        if (contacts.isEmpty()) EventBus.getDefault().post(new SyncFinishedEvent());
        for (Map.Entry<String, String> contact : contacts.entrySet()) {
            FirebaseHelper.fetchUserByPhone(contact.getKey(), new FirebaseHelper.UserCallback() {
                @Override
                public void onNoUser() {
                    contactDone(remaining);
                }

                @Override
                public void onUserReceived(User user) {
                    user.setUserName(contact.getValue());
                    user.setStoredInContacts(true);
                    DataRepository.getInstance().save(user);
                    contactDone(remaining);
                }
            });
        }
    }

    private static void contactDone(AtomicInteger remaining) {
        if (remaining.decrementAndGet() == 0) EventBus.getDefault().post(new SyncFinishedEvent());
    }

    /**
     * Phone number to name of each device contact whose number can be looked up.
     */
    private static Map<String, String> readContacts(Context context) {
        Map<String, String> contacts = new LinkedHashMap<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return contacts;
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);
        if (cursor == null) return contacts;
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0) == null ? "" : PhoneNumberUtils.normalizeNumber(cursor.getString(0));
                // database keys cannot hold . # $ [ ]
                if (!number.isEmpty() && !number.matches(".*[.#$\\[\\]].*")) contacts.put(number, cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * Sends the group's messages that have not reached the database yet.
     */
    public static void syncGroup(Context context, String groupId, String groupName) {
        for (ChatMessage message : new ArrayList<>(DataRepository.getInstance().getPendingGroupMessages())) {
            String id = message.getMessageId();
            if (groupId.equals(message.getGroupId()) && message.isOwnMessage() && message.getStatus() != 2
                    && message.getStatus() != 4 && !MediaTransferManager.uploadTasks.containsKey(id))
                MediaTransferManager.startTransfer(message, context, null);
        }
    }

    /**
     * Writes the loan to groups/&lt;groupId&gt;/loans/&lt;id&gt;; the local record is dropped once sent.
     */
    public static void syncLoan(Context context, String id, String groupId, ContactSyncer.GroupsCallback callback, double amount) {
        Map<String, Object> loan = new HashMap<>();
        loan.put("amount", amount);
        loan.put("lender", FirebaseHelper.getCurrentUid());
        loan.put("timestamp", ServerValue.TIMESTAMP);
        UserRefs.groups.child(groupId).child("loans").child(id).setValue(loan).addOnCompleteListener(task -> {
            if (task.isSuccessful()) DataRepository.getInstance().removeRecord(LoanRecord.class, id);
            if (callback != null) callback.onComplete(task.isSuccessful());
        });
    }

    /**
     * Writes the payment to payments/&lt;loanId&gt;/&lt;id&gt;; the local record is dropped once sent.
     */
    public static void syncPayment(Context context, String id, String loanId, ContactSyncer.GroupsCallback callback) {
        Map<String, Object> payment = new HashMap<>();
        payment.put("payer", FirebaseHelper.getCurrentUid());
        payment.put("timestamp", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference("payments").child(loanId).child(id).setValue(payment).addOnCompleteListener(task -> {
            if (task.isSuccessful()) DataRepository.getInstance().removeRecord(PaymentRecord.class, id);
            if (callback != null) callback.onComplete(task.isSuccessful());
        });
    }

    /**
     * Stores a message built by MessageFactory in its chat and sends it (media is uploaded first).
     */
    public static void syncMessage(Context context, ChatMessage message, String sourceChatId) {
        DataRepository.getInstance().saveMessage(message);
        MediaTransferManager.startTransfer(DataRepository.getInstance().getMessage(message.getMessageId(), message.getChatId()), context, null);
    }

    /**
     * Asks for a push to a group member about an event (type) in the group.
     */
    public static void notifyMember(Context context, String memberId, String currentUid, String groupId, int type) {
        Map<String, Object> request = new HashMap<>();
        request.put("sender", currentUid);
        request.put("groupId", groupId);
        request.put("type", type);
        request.put("timestamp", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference("push_requests").child(memberId).push().setValue(request);
    }
}
