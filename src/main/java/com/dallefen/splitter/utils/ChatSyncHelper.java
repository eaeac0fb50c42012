/*
 * Walks the stored pending message states and turns each into up to two payloads, one for the stat
 * and one for the heard voice message, each carrying the chat id looked up from the stored
 * message.
 */
package com.dallefen.splitter.utils;

import android.content.Context;

import com.dallefen.splitter.job.NetworkJobService;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.PendingMessageState;

import java.util.ArrayList;

/**
 * Sends again the message states that could not be written (kept as pending by NetworkService):
 * through NetworkJobService once online where jobs are used, else straight to NetworkService.
 */
public class ChatSyncHelper {

    public static void sync(Context context) {
        // Loops over a copy, so changes to the stored list while sending do not disturb the loop.
        for (PendingMessageState state : new ArrayList<>(DataRepository.getInstance().getPendingMessageStates())) {
            String messageId = state.getMessageId();
            ChatMessage message = DataRepository.getInstance().getMessage(messageId);
            // A message that is no longer stored still gets its payloads, with chatId null.
            String chatId = message != null ? message.getChatId() : null;
            if (state.getStat() != 0) {
                send(context, new ActionPayload.Builder(messageId).setActionType("intent-action-update-message-state")
                        .setMessageId(messageId).setMyUid(state.getMyUid()).setStat(state.getStat()).setChatId(chatId).build());
            }
            if (state.isVoiceSeen()) {
                // The suffix gives the voice payload an id apart from the stat payload's, since a
                // state with stat 2 and voiceSeen true sends both.
                send(context, new ActionPayload.Builder(messageId + "-voice").setActionType("intent-action-update-voice-message-state")
                        .setMessageId(messageId).setMyUid(state.getMyUid()).setChatId(chatId).build());
            }
        }
    }

    private static void send(Context context, ActionPayload payload) {
        if (DurationFormatter.isJobServiceEnabled()) NetworkJobService.schedule(context, payload);
        else context.startService(NetworkJobService.toIntent(context, payload.toBundle()));
    }
}
