package com.dallefen.splitter.model.types;

/**
 * The message type numbers and the rules on them. Types sent by this user and types received from
 * others are told apart by number; 9999 is a group event.
 */
public class MessageTypes {
    public static final int SENT_TEXT = 1;
    public static final int SENT_IMAGE = 2;
    public static final int RECEIVED_TEXT = 3;
    public static final int RECEIVED_IMAGE = 4;
    public static final int SENT_VIDEO = 5;
    public static final int SENT_AUDIO = 9;
    public static final int RECEIVED_VIDEO = 10;
    public static final int SENT_VOICE_MESSAGE = 11;
    public static final int RECEIVED_VOICE_MESSAGE = 12;
    public static final int SENT_FILE = 13;
    public static final int RECEIVED_AUDIO = 14;
    public static final int RECEIVED_FILE = 15;
    public static final int SENT_CONTACT = 16;
    public static final int RECEIVED_CONTACT = 17;
    public static final int SENT_LOCATION = 18;
    public static final int RECEIVED_LOCATION = 19;
    public static final int SENT_DELETED_MESSAGE = 30;
    public static final int RECEIVED_DELETED_MESSAGE = 31;
    public static final int GROUP_EVENT = 9999;

    /** a received video, re-encoded before it is played */
    public static boolean requiresConversion(int type) {
        return type == RECEIVED_VIDEO;
    }

    /** audio files and voice messages, sent or received */
    public static boolean isAudio(int type) {
        return type == SENT_AUDIO || type == RECEIVED_AUDIO || isVoice(type);
    }

    public static boolean isVoice(int type) {
        return type == SENT_VOICE_MESSAGE || type == RECEIVED_VOICE_MESSAGE;
    }

    /** messages that can be deleted for everyone only within a time limit: all but group events and deleted ones */
    public static boolean canExpire(int type) {
        return type != GROUP_EVENT && type != SENT_DELETED_MESSAGE && type != RECEIVED_DELETED_MESSAGE;
    }

    /** a message this user deleted, or one deleted by its sender */
    public static boolean isDeletedMessage(int type) {
        return type == SENT_DELETED_MESSAGE || type == RECEIVED_DELETED_MESSAGE;
    }

    public static boolean isText(int type) {
        return type == SENT_TEXT || type == RECEIVED_TEXT;
    }

    /** every type this user sends (text, contact and location included): these are synced up, the rest downloaded */
    public static boolean isOutgoingMedia(int type) {
        switch (type) {
            case SENT_TEXT:
            case SENT_IMAGE:
            case SENT_VIDEO:
            case SENT_AUDIO:
            case SENT_VOICE_MESSAGE:
            case SENT_FILE:
            case SENT_CONTACT:
            case SENT_LOCATION:
                return true;
            default:
                return false;
        }
    }
}
