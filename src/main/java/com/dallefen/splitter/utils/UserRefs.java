package com.dallefen.splitter.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/** The database and storage locations of users, groups, messages and their states. */
public class UserRefs {

    /* users/<uid>: name, phone, status, photo, thumbImg, ver, token */
    public static final DatabaseReference users = FirebaseDatabase.getInstance().getReference("users");
    /* presence/<uid>: "Online", or the last-seen time */
    public static final DatabaseReference presence = FirebaseDatabase.getInstance().getReference("presence");
    /* groups/<groupId>/info: the group's photo, thumbImg and details */
    public static final DatabaseReference groups = FirebaseDatabase.getInstance().getReference("groups");
    /* groupsMessages/<groupId>/<messageId> and messages/<ownerId>/<chatId>/<messageId> */
    private static final DatabaseReference groupsMessages = FirebaseDatabase.getInstance().getReference("groupsMessages");
    private static final DatabaseReference messages = FirebaseDatabase.getInstance().getReference("messages");
    /* statusViews/<uid>/<statusId>: how many users viewed the status */
    public static final DatabaseReference statusViewsRef = FirebaseDatabase.getInstance().getReference("statusViews");
    /* messageStat/<messageId>, groupMessageStat/<messageId>/<uid>: a message's state */
    public static final DatabaseReference messageStats = FirebaseDatabase.getInstance().getReference("messageStat");
    public static final DatabaseReference groupMessageStats = FirebaseDatabase.getInstance().getReference("groupMessageStat");
    /* uidByPhone/<phone>: the uid of the user with that number */
    public static final DatabaseReference userIdsByPhone = FirebaseDatabase.getInstance().getReference("uidByPhone");
    /* messageStateUpdates/<uid>/<messageId>: a state this user set on a message it received */
    public static final DatabaseReference messageStateUpdates = FirebaseDatabase.getInstance().getReference("messageStateUpdates");
    /* voiceMessageStateUpdates/<uid>/<messageId>: true once this user heard the voice message */
    public static final DatabaseReference voiceMessageStateUpdates = FirebaseDatabase.getInstance().getReference("voiceMessageStateUpdates");
    /* toggles/<value>/<child>: true while switched on (FirebaseHelper.setToggleValue) */
    public static final DatabaseReference toggleValues = FirebaseDatabase.getInstance().getReference("toggles");

    /* storage: the root, then a folder per media type */
    public static final StorageReference storage = FirebaseStorage.getInstance().getReference();
    public static final StorageReference imagesStorage = storage.child("images");
    public static final StorageReference videosStorage = storage.child("videos");
    public static final StorageReference statusesStorage = storage.child("statuses");
    public static final StorageReference audioStorage = storage.child("audio");
    public static final StorageReference voiceStorage = storage.child("voice");
    public static final StorageReference defaultStorage = storage.child("files");
    public static final StorageReference profilePhotosStorage = storage.child("profile_photos");

    /** where a message record is written: the group's messages, or the owner's messages of the chat */
    public static DatabaseReference getMessageRef(String ownerId, boolean isGroup, String chatId) {
        if (isGroup) return groupsMessages.child(chatId);
        return messages.child(ownerId).child(chatId);
    }
}
