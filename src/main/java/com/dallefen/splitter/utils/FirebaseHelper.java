/*
 * Wraps the Firebase Realtime Database, Storage, Functions, Remote Config and Auth calls the app
 * makes, as static methods that start asynchronous work and report back through the small callback
 * interfaces declared at the end. Several reads copy their results into the local DataRepository
 * before the callback fires, so callers can rely on the stored copy inside the callback. Photo
 * downloads in downloadFile and downloadPhoto share the static downloadingUserIds list: both check
 * it and add to it before starting, and remove from it when the work ends. Writes for the
 * signed-in user build their paths from getCurrentUid, so they need a signed-in user.
 */
package com.dallefen.splitter.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.model.Address;
import com.dallefen.splitter.model.CallLog;
import com.dallefen.splitter.model.enums.PresenceStatus;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.types.MessageTypes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class FirebaseHelper {

    /**
     * An id stays in the list while a photo download for that user is running, which keeps a
     * second download for the same user from starting.
     */
    private static List<String> downloadingUserIds = new ArrayList<>();

    // characters that are not allowed in Firebase database keys
    private static String[] invalidKeyChars = {".", "#", "$", "[", "]"};

    /**
     * Attaches a persistent listener to call_logs/<callId> and returns it, so the caller can later
     * detach it from the same path with removeEventListener. The listener fires once with the
     * current value and again on every change. When the node does not exist no callback is made,
     * and a cancelled read reports null, so the callback has to handle a null log.
     */
    public static ValueEventListener addCallLogListener(String callId, final CallLogCallback callback) {

        Query ref = FirebaseDatabase.getInstance().getReference("call_logs/" + callId);

        ValueEventListener listener=  new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    CallLog callLog = snapshot.getValue(CallLog.class);

                    callback.onCallLogReceived(callLog);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                callback.onCallLogReceived(null);
            }
        };

        ref.addValueEventListener(listener);

        return listener;

    }

    /**
     * Builds a new Storage reference for an upload but does not start one. The file name is a
     * random UUID, a dot, and the extension that DurationFormatter.getExtension gives for
     * filePath, so repeated uploads of the same file get different names. The folder is chosen by
     * message type: type 8888 goes to statusesStorage, and any type not listed goes to
     * defaultStorage.
     */
    public static StorageReference getStorageRefForType(int type, String filePath) {

        String fileName =  UUID.randomUUID().toString() + "." + DurationFormatter.getExtension(filePath);

        StorageReference fileRef;

        switch (type) {

            case MessageTypes.SENT_IMAGE:

                fileRef = UserRefs.imagesStorage.child(fileName);

                break;

            case MessageTypes.SENT_VIDEO:

                fileRef = UserRefs.videosStorage.child(fileName);

                break;

            case 8888:

                fileRef = UserRefs.statusesStorage.child(fileName);

                break;

            case MessageTypes.SENT_AUDIO:

                fileRef = UserRefs.audioStorage.child(fileName);
                break;

            case MessageTypes.SENT_VOICE_MESSAGE:

                fileRef = UserRefs.voiceStorage.child(fileName);

                break;

            default:

                fileRef = UserRefs.defaultStorage.child(fileName);



        }

        return fileRef;

    }

    /**
     * Fetches Remote Config with a cache expiration of 0, so cached values are not reused, then
     * reads the latest and the minimum supported Android version strings. The listener is tied to
     * the activity, so it is dropped if the activity stops before the fetch completes.
     */
    public static void fetchRemoteConfigVersions(final Activity activity, final RemoteConfigCallback callback) {

        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        config.fetch(0L).addOnCompleteListener(activity, task -> {

            if (task.isSuccessful()) {


                // Activation has to come before the getString calls, or they would return the
                // values that were active before this fetch.
                config.activateFetched();

                final String latestAppVersion = config.getString("latestAndroidVersion");

                final String minAppVersion = config.getString("minimumSupportedAndroidVersion");

                callback.onVersionsReceived(latestAppVersion, minAppVersion);

            } else {

                callback.onConfigError(task.getException().getMessage());

            }

        });

    }

    /**
     * Re-reads the user with this phone number and saves it locally with the contact-book name and
     * the in-contacts flag. Nothing happens when the phone is null, when no user matches, or when
     * the phone contains a character from invalidKeyChars, because fetchUserByPhone then returns
     * without calling back.
     */
    public static void refreshContactUser(final Context context, final String phoneNumber) {

        if (phoneNumber == null) return;

        fetchUserByPhone(phoneNumber, new UserCallback() {
            @Override
            public void onNoUser() {

            }

            @Override
            public void onUserReceived(User user) {

                // fetchUserByPhone fills in only the uid, so the display name and the contacts
                // flag are added here before the save.
                user.setUserName(DisplayNameFormatter.getContactName(context, phoneNumber));
                user.setStoredInContacts(DisplayNameFormatter.isInContacts(context, user.getPhone()));

                DataRepository.getInstance().save(user);

            }
        });

    }

    /**
     * Reads users/<userId> once, sets the uid from the node key, replaces the name with the
     * contact-book name for the user's phone, and marks whether that phone is in the contacts. It
     * saves the user to DataRepository before calling onUserReceived. A missing node and a
     * cancelled read both report onNoUser.
     */
    public static void fetchUser(final Context context, String userId, final UserCallback callback) {

        UserRefs.users.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.getValue() != null) {

                    User user = snapshot.getValue(User.class);

                    user.setUid(snapshot.getRef().getKey());

                    user.setUserName(DisplayNameFormatter.getContactName(context, user.getPhone()));

                    user.setStoredInContacts(DisplayNameFormatter.isInContacts(context, user.getPhone()));

                    DataRepository.getInstance().save(user);

                    callback.onUserReceived(user);

                } else {

                    callback.onNoUser();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                callback.onNoUser();

            }
        });

    }

    /**
     * Reads the user's node once, from groups/<uid>/info for a group and from users/<uid>
     * otherwise, and brings the local thumbnail and full photo up to date. The thumbnail is saved
     * and reported when the local one is missing or differs from the remote one. The photo is
     * downloaded through downloadFile when the local photo URL differs from the remote one or the
     * local file is gone, and onLocalPhotoReceived then gets the new path. A missing node or a
     * cancelled read does nothing.
     */
    public static void syncUserPhotos(User user, PhotoCallback callback) {

        if (user == null) return;

        DatabaseReference userRef;

        if (user.isGroupBool()) {

            userRef = UserRefs.groups.child(user.getUid()).child("info");

        } else {

            userRef = UserRefs.users.child(user.getUid());
        }

        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() == null) return;

                String photo = dataSnapshot.child("photo").getValue(String.class);

                String thumbImg = dataSnapshot.child("thumbImg").getValue(String.class);

                // Examples: local null and remote "abc" means the thumbnail is saved and reported;
                // local "abc" and remote "abc" means nothing happens; local "abc" and remote "xyz"
                // means it is saved and reported. A null local thumbnail is replaced even when the
                // remote one is null too.
                if (user.getThumbImg() == null) {

                    DataRepository.getInstance().setThumbImg(user.getUid(), thumbImg);

                    if (callback != null)
                        callback.onPhotoReceived(thumbImg);

                } else if (user.getThumbImg() != null && !user.getThumbImg().equals(thumbImg)) {

                    DataRepository.getInstance().setThumbImg(user.getUid(), thumbImg);

                    if (callback != null)
                        callback.onPhotoReceived(thumbImg);


                }

                // A null local photo URL by itself never triggers a download; in that case only a
                // missing local file does. downloadFile returns without doing anything when the
                // remote photo is null or a download for this uid is already running.
                if ((user.getPhoto() != null && !user.getPhoto().equals(photo)) || !FileUtils.fileExists(user.getUserLocalPhoto())) {

                    downloadFile(photo, user.getUid(), user.getUserLocalPhoto(), new DownloadCallback() {
                        @Override
                        public void onDownloaded(String path) {

                            if (callback != null)
                                callback.onLocalPhotoReceived(path);

                        }
                    });


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Does the same lookup as syncUserPhotos but reads only the thumbImg child and never downloads
     * the full photo. The remote thumbnail is saved when the local one is null or different. A
     * null callback skips only the notification, not the save.
     */
    public static void syncThumbImage(User user, ThumbCallback callback) {
        if (user == null) return;

        DatabaseReference userRef;

        if (user.isGroupBool()) {

            userRef = UserRefs.groups.child(user.getUid()).child("info");

        } else {

            userRef = UserRefs.users.child(user.getUid());

        }

        userRef.child("thumbImg").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() == null) return;

                String thumbImg = dataSnapshot.getValue(String.class);

                if (user.getThumbImg() == null) {

                    DataRepository.getInstance().setThumbImg(user.getUid(), thumbImg);

                    if (callback == null) return;

                    callback.onThumbReceived(thumbImg);

                } else if (user.getThumbImg() != null && !user.getThumbImg().equals(thumbImg)) {

                    DataRepository.getInstance().setThumbImg(user.getUid(), thumbImg);

                    if (callback == null) return;

                    callback.onThumbReceived(thumbImg);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Calls the getTime callable function and passes its result to the callback as a long. The
     * result data is cast to Long, so the function has to return a whole number. Any failure of
     * the call gives onTimeError, and a null callback is allowed.
     */
    public static void fetchServerTime(final ServerTimeCallback callback) {

        FirebaseFunctions.getInstance()
                .getHttpsCallable("getTime")
                .call().addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
            @Override
            public void onComplete(@NonNull Task<HttpsCallableResult> task) {

                if (task.isSuccessful()) {

                    long time = (Long) task.getResult().getData();
                    if (callback != null)
                        callback.onTimeReceived(time);

                } else if (callback != null) {
                    callback.onTimeError();
                }
            }
        });

    }

    /**
     * Writes status for messageId, but returns without writing anything when isGroupBool is true.
     * The group path is keyed by getCurrentUid, so it needs a signed-in user.
     */
    public static void setStatusValue(String messageId, int status, boolean isGroup, boolean isGroupBool) {

        if (isGroupBool) return;

        DatabaseReference statusRef;

        // For groups the status is stored per member under the message id; otherwise it is stored
        // on the message id itself.
        if (isGroup) {

            statusRef = UserRefs.groupMessageStats.child(messageId).child(getCurrentUid());

        } else {

            statusRef = UserRefs.messageStats.child(messageId);

        }

        statusRef.setValue(status);

    }

    /**
     * Reads call_logs/<channelId>/call_status once. The value is turned into a string and then
     * parsed, so both a stored number 2 and a stored string "2" give 2. A missing value gives no
     * callback at all, and a cancelled read gives -1.
     */
    public static void fetchCallStatus(String channelId, final StatusCallback callback) {

        FirebaseDatabase.getInstance()
                .getReference()
                .child("call_logs")
                .child(channelId)
                .child("call_status")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue() == null) return;

                        int status = Integer.parseInt(dataSnapshot.getValue().toString());

                        callback.onStatusReceived(status);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        callback.onStatusReceived(-1);

                    }
                });

    }

    /**
     * Resolves a phone number to a user in two reads: userIdsByPhone/<phone> holds the uid, and
     * users/<uid> holds the profile, whose uid is set from the node key. Unlike fetchUser, it adds
     * no contact data and saves nothing locally. The phone is used as a database key, so a phone
     * containing any of invalidKeyChars is rejected before the read and no callback fires.
     */
    public static void fetchUserByPhone(String phone, final UserCallback callback) {

        if (hasInvalidChars(phone)) return;

        UserRefs.userIdsByPhone.child(phone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.getValue() == null) {

                    callback.onNoUser();

                } else {

                    // A map under the phone key is not a single uid, so it is treated as no user
                    // instead of being read as a String.
                    if (snapshot.getValue() instanceof Map) {

                        callback.onNoUser();
                        return;
                    }

                    String uid = snapshot.getValue(String.class);

                    UserRefs.users.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            if (snapshot.getValue() != null) {

                                User user = snapshot.getValue(User.class);

                                user.setUid(snapshot.getRef().getKey());

                                callback.onUserReceived(user);

                            } else {

                                callback.onNoUser();

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                            callback.onNoUser();

                        }
                    });

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                callback.onNoUser();

            }
        });

    }

    /**
     * Uploads a local image as the signed-in user's profile photo. The file goes to
     * profilePhotosStorage under a UUID name with the file's extension. Its download URL is then
     * fetched, a Base64 thumbnail is built from the file, both are kept locally through
     * DefaultAvatars, and photo and thumbImg are written together to users/<currentUid>. The
     * callback gets false if the upload or the URL step fails, and otherwise the result of the
     * database write.
     */
    public static void uploadFile(String filePath, final CompletionCallback callback) {

        String fileName = UUID.randomUUID().toString() + "." + DurationFormatter.getExtension(filePath);

        StorageReference storageRef = UserRefs.profilePhotosStorage.child(fileName);

        Uri file = Uri.fromFile(new File(filePath));

        storageRef.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                storageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {

                        if (!task.isSuccessful()) {

                            if (callback != null)
                                callback.onComplete(false);

                            return;
                        }

                        String uri = String.valueOf(task.getResult());

                        Map<String, Object> childUpdates = new HashMap<>();

                        // The file is encoded to Base64 and decoded back into bytes, so that
                        // encodeThumbnail receives the raw image data.
                        String imgb64String = Base64Utils.encodeFile(filePath);

                        byte[] imgByte = Base64Utils.decode(imgb64String);

                        String thumbImgBase64 = Base64Utils.encodeThumbnail(imgByte);

                        // The local copies are saved before the database update, so they are kept
                        // even if that write fails.
                        DefaultAvatars.saveThumbImg(thumbImgBase64);

                        DefaultAvatars.savePhotoPath(filePath);

                        childUpdates.put("photo", uri);

                        childUpdates.put("thumbImg", thumbImgBase64);

                        // updateChildren writes only these two fields in one update, leaving the
                        // other fields of the user node as they are.
                        UserRefs.users.child(getCurrentUid()).updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                if (callback != null)
                                    callback.onComplete(task.isSuccessful());

                            }
                        });

                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                if (callback != null)
                    callback.onComplete(false);

            }
        });

    }

    /**
     * Writes stat under messageStateUpdates/<uid>/<messageId>, replacing any earlier value; the
     * callback, if given, gets whether the write succeeded.
     */
    public static void setMessageState(String uid, String messageId, int stat, final CompletionCallback callback) {

        UserRefs.messageStateUpdates.child(uid).child(messageId).setValue(stat).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (callback != null)
                    callback.onComplete(task.isSuccessful());

            }
        });

    }

    /**
     * Sets voiceMessageStateUpdates/<uid>/<messageId> to true; the callback, if given, gets
     * whether the write succeeded.
     */
    public static void setVoiceMessageState(String uid, String messageId, final CompletionCallback callback) {

        UserRefs.voiceMessageStateUpdates.child(uid).child(messageId).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (callback != null)
                    callback.onComplete(task.isSuccessful());

            }
        });

    }

    /**
     * Downloads the file at a Storage URL into a new local file made by FileUtils.createFile. A
     * null url, or a download already running for this userId, makes it return at once with no
     * callback. On success the path is posted on the EventBus, DataRepository.savePhoto records
     * the URL and the new path along with the old local photo, and the callback gets the path. On
     * failure only the userId entry is cleared.
     */
    public static void downloadFile(final String url, final String userId, final String oldLocalPhoto, final DownloadCallback callback) {

        if (url == null) return;

        if (downloadingUserIds.contains(userId)) return;

        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(url);

        File file = FileUtils.createFile();

        // The id is added before the download starts and removed first thing in the completion
        // handler, so it is released whether the download succeeds or fails.
        downloadingUserIds.add(userId);

        storageRef.getFile(file).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {

                downloadingUserIds.remove(userId);

                if (task.isSuccessful()) {

                    postEvent(file.getPath());

                    DataRepository.getInstance().savePhoto(userId, url, file.getPath(), oldLocalPhoto);

                    if (callback != null)
                        callback.onDownloaded(file.getPath());

                }

            }
        });

    }

    /**
     * Sets or clears toggleValues/<value>/<child>; the one raw listener handles both the set task
     * and the remove task.
     */
    public static void setToggleValue(String value, String child, boolean enabled, final CompletionCallback callback) {

        OnCompleteListener listener = new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                if (callback != null)
                    callback.onComplete(task.isSuccessful());

            }
        };

        // enabling stores true, disabling removes the entry
        if (enabled) {

            UserRefs.toggleValues.child(value).child(child).setValue(true).addOnCompleteListener(listener);

        } else {

            UserRefs.toggleValues.child(value).child(child).removeValue().addOnCompleteListener(listener);

        }

    }

    /**
     * Works like downloadFile, but first reads the current photo URL from groups/<id>/info/photo
     * or users/<id>/photo. The id is claimed before that read, so a second call made during the
     * read or the download returns at once. The id is released when no URL is stored, when the
     * read is cancelled, or when the download completes.
     */
    public static void downloadPhoto(final String userId, final String oldLocalPhoto, boolean isGroup, final DownloadCallback callback) {

        if (downloadingUserIds.contains(userId)) return;

        downloadingUserIds.add(userId);

        DatabaseReference userRef;

        if (isGroup) {

            userRef = UserRefs.groups.child(userId).child("info");

        } else {
            userRef = UserRefs.users.child(userId);

        }

        userRef.child("photo").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String url = dataSnapshot.getValue(String.class);

                // No photo: nothing to download, and the user's entry is released.
                if (url == null) {

                    downloadingUserIds.remove(userId);

                    return;
                }

                StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(url);

                File file = FileUtils.createFile();

                storageRef.getFile(file).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {

                        downloadingUserIds.remove(userId);

                        if (task.isSuccessful()) {

                            postEvent(file.getPath());

                            DataRepository.getInstance().savePhoto(userId, url, file.getPath(), oldLocalPhoto);

                            if (callback != null)
                                callback.onDownloaded(file.getPath());

                        }

                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                downloadingUserIds.remove(userId);

            }
        });

    }

    /**
     * Writes the whole map to call_logs/<channel_id>, taking the path from the map's own
     * channel_id entry and replacing anything already at that node. The callback is called without
     * a null check, so one has to be passed.
     */
    public static void sendCallData(Map<String, Object> callData, final BoolCallback callback) {

        FirebaseDatabase.getInstance().getReference("call_logs/" + callData.get("channel_id")).setValue(callData).addOnCompleteListener(task -> callback.onResult(task.isSuccessful()));

    }

    /**
     * The push itself is sent by the server, which handles each request stored under
     * push_requests/<recipientUid>.
     */
    public static void sendPushNotification(Context context, String recipientUid) {

        Map<String, Object> request = new HashMap<>();
        request.put("sender", getCurrentUid());
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time when
        // it stores the request.
        request.put("timestamp", ServerValue.TIMESTAMP);

        // push adds a child under a newly generated key, so repeated requests for the same
        // recipient are kept side by side instead of overwriting each other.
        FirebaseDatabase.getInstance().getReference("push_requests").child(recipientUid).push().setValue(request);

    }

    public static boolean containsId(String friendId, List<String> userList) {

        return userList.contains(friendId);

    }

    public static boolean containsCurrentUser(List<String> userList) {

        // When no user is signed in, getCurrentUid is null, so this returns true only if the list
        // contains null.
        return userList.contains(getCurrentUid());
    }

    /**
     * Call this only when isSignedIn is true, because getCurrentUser returns null when no user is
     * signed in.
     */
    public static String getCurrentIdToken() {

        return FirebaseAuth.getInstance().getCurrentUser().getIdTokenString();

    }

    /**
     * Merges call_status into call_logs/<channelId>; unlike sendCallData, updateChildren leaves
     * the other fields of the call log in place.
     */
    public static void setCallStatus(int status, String channelId) {

        Map callData = new HashMap(); callData.put("call_status", status);

        FirebaseDatabase.getInstance().getReference("call_logs/" + channelId).updateChildren(callData);

    }

    /**
     * For each member that DataRepository holds for the group, calls GroupSyncer.notifyMember with
     * that member's id, the signed-in uid and the group id.
     */
    public static void notifyMembers(final Context context, String groupId) {

        for (ChatMessage member : DataRepository.getInstance().getGroupMembers(groupId)) {

            GroupSyncer.notifyMember(context, member.getMemberId(), FirebaseHelper.getCurrentUid(), groupId,3);

        }

    }

    public static boolean isSignedIn() {

        return FirebaseAuth.getInstance().getCurrentUser() != null;

    }

    /**
     * The presence node holds either a server timestamp, written here, or the string "Online",
     * written by setOnlineStatus. The local presence changes to OFFLINE only after the write
     * succeeds.
     */
    public static void setLastSeenTimestamp() {

        UserRefs.presence.child(getCurrentUid()).setValue(ServerValue.TIMESTAMP).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

                DefaultAvatars.savePresence(PresenceStatus.OFFLINE);

            }
        });

    }

    /**
     * The local presence is saved as ONLINE only after the database write succeeds, so a failed
     * write leaves the saved state unchanged.
     */
    public static void setOnlineStatus() {

        UserRefs.presence.child(getCurrentUid()).setValue("Online").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

                DefaultAvatars.savePresence(PresenceStatus.ONLINE);

            }
        });

    }

    /**
     * Writes the signed-in user's status text; the callback, if given, gets whether the write
     * succeeded.
     */
    public static void setStatus(String status, final CompletionCallback callback) {

        UserRefs.users.child(getCurrentUid()).child("status").setValue(status).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (callback != null)
                    callback.onComplete(task.isSuccessful());

            }
        });

    }

    /**
     * Returns true if text contains any of invalidKeyChars; for example "+1.555" has a dot and is
     * rejected. text must not be null.
     */
    private static boolean hasInvalidChars(String text) {

        for (String invalidChar : invalidKeyChars) {

            if (text.contains(invalidChar))

                return true;

        }

        return false;

    }

    /**
     * Returns null when no user is signed in.
     */
    public static String getCurrentUid() {

        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            return FirebaseAuth.getInstance().getCurrentUser().getUid();

        return null;

    }

    /**
     * Wraps the local photo path in an Address and posts it on the default EventBus, so
     * subscribers learn the path of each newly downloaded photo.
     */
    private static void postEvent(String localPhoto) {

        Address address = new Address(localPhoto);

        EventBus.getDefault().post(address);

    }

    /**
     * Writes the signed-in user's name; the callback, if given, gets whether the write succeeded.
     */
    public static void setName(String name, final CompletionCallback callback) {


        UserRefs.users.child(getCurrentUid()).child("name").setValue(name).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (callback != null)
                    callback.onComplete(task.isSuccessful());

            }
        });

    }

    public interface UserCallback {

        void onNoUser();

        void onUserReceived(User user);

    }

    /**
     * onPhotoReceived gets the remote thumbImg value, and onLocalPhotoReceived gets the path of a
     * newly downloaded photo; syncUserPhotos may call both after a single read.
     */
    public interface PhotoCallback {

        void onPhotoReceived(String thumbnail);
        void onLocalPhotoReceived(String localPhoto);

    }

    public interface RemoteConfigCallback {

        void onVersionsReceived(String appVersion, String minimumVersion);

        void onConfigError(String errorMessage);

    }


    public interface ThumbCallback {

        void onThumbReceived(String thumbImg);

    }

    public interface ServerTimeCallback {

        void onTimeError();

        void onTimeReceived(long serverTime);

    }

    /**
     * status is -1 when the read was cancelled.
     */
    public interface StatusCallback {

        void onStatusReceived(int status);

    }

    public interface DownloadCallback {

        void onDownloaded(String filePath);


    }

    public interface BoolCallback {

        void onResult(boolean result);

    }

    /**
     * log is null when the read was cancelled.
     */
    public interface CallLogCallback {

        void onCallLogReceived(CallLog log);

    }

    public interface CompletionCallback {

        void onComplete(boolean success);

    }

}
