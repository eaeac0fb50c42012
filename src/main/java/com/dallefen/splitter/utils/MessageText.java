/*
 * Maps a message type to what the chat list shows when the last message is not plain text. Both
 * methods group each sent type with its received counterpart, so direction never changes the icon
 * or the label. getMessageText resolves strings through MyApp's application context and falls back
 * to the message content for any type it does not list.
 */
package com.dallefen.splitter.utils;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.ChatMessage;
import com.dallefen.splitter.model.types.MessageTypes;

/** How a message that is not plain text shows in the chat list: an icon and a label. */
public class MessageText {

    /** the icon of the message type, -1 for types without one (text, events, deleted) */
    public static int getMessageTypeDrawable(int type) {
        // Sent and received cases share one return, so e.g. SENT_VIDEO and RECEIVED_VIDEO both
        // give ic_msg_video.
        switch (type) {
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.RECEIVED_IMAGE:
                return R.drawable.ic_msg_photo;
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.RECEIVED_VIDEO:
                return R.drawable.ic_msg_video;
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.RECEIVED_AUDIO:
                return R.drawable.ic_msg_audio;
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                return R.drawable.ic_msg_voice;
            case MessageTypes.SENT_FILE:
            case MessageTypes.RECEIVED_FILE:
                return R.drawable.ic_msg_file;
            case MessageTypes.SENT_CONTACT:
            case MessageTypes.RECEIVED_CONTACT:
                return R.drawable.ic_msg_contact;
            case MessageTypes.SENT_LOCATION:
            case MessageTypes.RECEIVED_LOCATION:
                return R.drawable.ic_msg_location;
            default:
                // Callers have to test for -1 before using the result as a drawable id.
                return -1;
        }
    }

    /** the label of the message's type ("Photo", "Voice message 00:12", ...), else its content */
    public static CharSequence getMessageText(ChatMessage message) {
        // Holds a string resource id; only the cases that break out of the switch reach the lookup
        // at the end.
        int label;
        switch (message.getType()) {
            case MessageTypes.SENT_IMAGE:
            case MessageTypes.RECEIVED_IMAGE:
                label = R.string.message_photo;
                break;
            case MessageTypes.SENT_VIDEO:
            case MessageTypes.RECEIVED_VIDEO:
                label = R.string.message_video;
                break;
            case MessageTypes.SENT_AUDIO:
            case MessageTypes.RECEIVED_AUDIO:
                label = R.string.message_audio;
                break;
            case MessageTypes.SENT_VOICE_MESSAGE:
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                String text = MyApp.getAppContext().getString(R.string.message_voice);
                // Voice messages return early because the duration is appended: an empty duration
                // text leaves just the label, otherwise a space and the duration follow it.
                return message.getDurationText().isEmpty() ? text : text + " " + message.getDurationText();
            case MessageTypes.SENT_FILE:
            case MessageTypes.RECEIVED_FILE:
                label = R.string.message_file;
                break;
            case MessageTypes.SENT_CONTACT:
            case MessageTypes.RECEIVED_CONTACT:
                label = R.string.message_contact;
                break;
            case MessageTypes.SENT_LOCATION:
            case MessageTypes.RECEIVED_LOCATION:
                label = R.string.message_location;
                break;
            default:
                // Text and every unlisted type skip the resource lookup and show the stored
                // content unchanged.
                return message.getContent();
        }
        return MyApp.getAppContext().getString(label);
    }
}
