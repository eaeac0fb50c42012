/*
 * Runs background network work that other components request through start intents, and does not
 * support binding. onStartCommand reads the intent's action string and sends it to one of three
 * paths: group sync through ContactSyncer, message or voice-message state updates, or a media sync
 * or transfer for a message loaded from DataRepository. Both state-update methods follow the same
 * pattern. They set the state remotely through FirebaseHelper, and on success they update the
 * local copy and clear the pending record. On failure they save a pending record instead.
 * Returning START_STICKY lets the system recreate the service, possibly with a null intent.
 */
package com.dallefen.splitter.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.model.Tag;

import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.GroupEvent;
import com.dallefen.splitter.utils.ContactSyncer;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.dallefen.splitter.utils.FirebaseHelper;
import com.dallefen.splitter.utils.MediaTransferManager;
import com.dallefen.splitter.utils.UserGroupsLoader;

import org.greenrobot.eventbus.EventBus;

public class NetworkService extends Service {


    @Override
    public void onDestroy() {
        // Cancellation runs before super.onDestroy, while the service is still a usable context.
        MediaTransferManager.cancelAll();
        super.onDestroy();
        // Restart the service so it keeps running
        startService(new Intent(this, NetworkService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind, so they can only reach the service through startService
        // intents.
        return null;
    }

    /**
     * The chatId is used only for the local update, while the remote call needs only the user id
     * and the message id.
     */
    public void handleVoiceMessageState(String messageId, String chatId, String myUid){
        FirebaseHelper.setVoiceMessageState(myUid, messageId, new FirebaseHelper.CompletionCallback() {
            @Override
            public void onComplete(boolean success) {
                if(success){
                    DataRepository.getInstance().updateVoiceMessageState(messageId, chatId);
                    DataRepository.getInstance().removePendingVoiceMessageState(messageId);
                } else {
                    // On failure, the user id and message id are stored with a true flag, so
                    // nothing is lost locally.
                    DataRepository.getInstance().savePendingVoiceMessageState(myUid, messageId, true);
                }
            }
        });
    }

    /**
     * Same pattern as handleVoiceMessageState, except the numeric state stat is part of the remote
     * call, the local update and the saved pending record.
     */
    public void updateMessageState(String messageId, String myUid, String chatId, int stat){

        FirebaseHelper.setMessageState(myUid, messageId, stat, new FirebaseHelper.CompletionCallback() {
            @Override
            public void onComplete(boolean success) {
                if(success){
                    DataRepository.getInstance().updateMessageState(messageId,chatId,stat);
                    DataRepository.getInstance().removePendingMessageState(messageId);
                } else {
                    DataRepository.getInstance().savePendingMessageState(myUid, messageId, stat);
                }
            }
        });

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and intents without an action are ignored.
        if(intent != null && intent.getAction() != null){

            // The chat id is read once for all actions, but only the reply branch and the message
            // branches use it.
            String chatId = intent.getStringExtra("extra-chat-id");

            if(intent.getAction().equals("intent-action-update-group")){
                GroupEvent groupEvent = intent.getParcelableExtra("extra-group-event");
                String gid = intent.getStringExtra("extra-group-id");

                ContactSyncer.updateGroup(this, gid, groupEvent, null);
            }
            else if(intent.getAction().equals("intent-action-fetch-and-create-group")){
                String gid = intent.getStringExtra("extra-group-id");

                ContactSyncer.fetchAndCreateGroup(this, gid, false, null);
            }
            else if(intent.getAction().equals("intent-action-fetch-user-groups")){
                // Runs in order: fetch the groups, then load broadcasts for the current uid, then
                // mark groups loaded and post a Tag event. The onLoaded argument is ignored, so
                // both load results mark groups loaded. A failed fetch stops the chain.
                ContactSyncer.fetchUserGroups(new ContactSyncer.GroupsCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if(success){
                            UserGroupsLoader.loadBroadcasts(FirebaseHelper.getCurrentUid(), new UserGroupsLoader.LoadCallback() {
                                @Override
                                public void onLoaded(boolean loaded) {
                                    DefaultAvatars.setGroupsLoaded(true);
                                    EventBus.getDefault().post(new Tag());
                                }
                            });
                        }
                    }
                });
            } else if(intent.getAction().equals("intent-action-handle-reply")){
                String messageId = intent.getStringExtra("messageId");

                // If no message with this id exists in the chat, nothing happens.
                ChatMessage chatMessage = DataRepository.getInstance().getMessage(messageId, chatId);
                if(chatMessage != null){
                    MediaTransferManager.syncMessage(chatMessage, new MediaTransferManager.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // A push notification goes out only after a successful sync, and only
                            // to the recipient of a one-to-one message.
                            if(success && !chatMessage.isGroupMessage()){
                                FirebaseHelper.sendPushNotification(NetworkService.this, chatMessage.getRecipientId());
                            }
                        }
                    });
                }

            } else {

                String messageId = intent.getStringExtra("messageId");

                if(intent.getAction().equals("intent-action-update-message-state")){
                    String myUid = intent.getStringExtra("my_uid");
                    // A missing stat extra defaults to 0.
                    int stat = intent.getIntExtra("stat", 0);
                    updateMessageState(messageId, myUid,chatId, stat);
                } else if(intent.getAction().equals("intent-action-update-voice-message-state")){
                    String myUid = intent.getStringExtra("my_uid");
                    handleVoiceMessageState(messageId, chatId, myUid);
                } else {

                    // Any other action, including an unknown one, starts a media transfer for the
                    // stored message.
                    ChatMessage chatMessage = DataRepository.getInstance().getMessage(messageId, chatId);
                    if(chatMessage != null){
                        MediaTransferManager.startTransfer(chatMessage, this, null);
                    }
                }

            }

        }
        return Service.START_STICKY;
    }
}
