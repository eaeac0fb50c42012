/*
 * Turns an existing message into a new outgoing one for a user or group. buildMessage only keeps
 * the source, target and sender, and build() does the work, so each call to build() yields a
 * separate message with a fresh random id and the current time. The type is mapped to its sent
 * form, and media fields are copied from the source.
 */
package com.dallefen.splitter.utils;

import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.realms.User;
import com.dallefen.splitter.model.types.MessageTypes;

import java.util.UUID;

/**
 * Builds a copy of a message to forward to another chat: a new id, sent by the current user, and
 * the sent form of a received type.
 */
public class MessageFactory {

    private final ChatMessage source;
    private final User target;
    private final String currentUid;

    private MessageFactory(ChatMessage source, User target, String currentUid) {
        this.source = source;
        this.target = target;
        this.currentUid = currentUid;
    }

    public static MessageFactory buildMessage(ChatMessage source, User target, String currentUid) {
        return new MessageFactory(source, target, currentUid);
    }

    public ChatMessage build() {
        // A received type becomes its sent counterpart, so the copy shows as the current user's
        // own message; sent and other types pass through unchanged.
        int type = sentType(source.getType());
        ChatMessage message = new ChatMessage(UUID.randomUUID().toString(), target.getUid(), currentUid, target.getUid(),
                type, source.getContent(), String.valueOf(System.currentTimeMillis()));
        message.setLocalPath(source.getLocalPath());
        message.setThumb(source.getThumb());
        if (!source.getDurationText().isEmpty()) message.setMediaDuration(source.getDurationText());
        message.setCompressed(source.isCompressed());
        // For a group target the group id and name come from the target User, with the current
        // user as the third argument.
        if (target.isGroupBool()) message.setGroup(target.getUid(), target.getUserName(), currentUid);
        // media still has to be uploaded (MediaTransferManager writes the record after the upload)
        boolean synced = type == MessageTypes.SENT_TEXT || type == MessageTypes.SENT_CONTACT
                || type == MessageTypes.SENT_LOCATION || source.isCompressed();
        // E.g. a received image that is not compressed maps to SENT_IMAGE, so synced is false and
        // status becomes 1; a received text maps to SENT_TEXT and keeps the constructor's status.
        if (!synced) message.setStatus(1);
        return message;
    }

    private static int sentType(int type) {
        switch (type) {
            case MessageTypes.RECEIVED_TEXT:
                return MessageTypes.SENT_TEXT;
            case MessageTypes.RECEIVED_IMAGE:
                return MessageTypes.SENT_IMAGE;
            case MessageTypes.RECEIVED_VIDEO:
                return MessageTypes.SENT_VIDEO;
            case MessageTypes.RECEIVED_AUDIO:
                return MessageTypes.SENT_AUDIO;
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                return MessageTypes.SENT_VOICE_MESSAGE;
            case MessageTypes.RECEIVED_FILE:
                return MessageTypes.SENT_FILE;
            case MessageTypes.RECEIVED_CONTACT:
                return MessageTypes.SENT_CONTACT;
            case MessageTypes.RECEIVED_LOCATION:
                return MessageTypes.SENT_LOCATION;
            default:
                return type;
        }
    }
}
