package com.dallefen.splitter.utils;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.ChatMessage;

/** How a message that is not plain text shows in the chat list: an icon and a label. */
public class MessageText {

    /** the icon of the message type, -1 for types without one (text, events, deleted) */
    public static int getMessageTypeDrawable(int type) {
        switch (type) {
            case 2:
            case 4:
                return R.drawable.ic_msg_photo;
            case 5:
            case 10:
                return R.drawable.ic_msg_video;
            case 9:
            case 14:
                return R.drawable.ic_msg_audio;
            case 11:
            case 12:
                return R.drawable.ic_msg_voice;
            case 13:
            case 15:
                return R.drawable.ic_msg_file;
            case 16:
            case 17:
                return R.drawable.ic_msg_contact;
            case 18:
            case 19:
                return R.drawable.ic_msg_location;
            default:
                return -1;
        }
    }

    /** the label of the message's type ("Photo", "Voice message 00:12", ...), else its content */
    public static CharSequence getMessageText(ChatMessage message) {
        int label;
        switch (message.getType()) {
            case 2:
            case 4:
                label = R.string.message_photo;
                break;
            case 5:
            case 10:
                label = R.string.message_video;
                break;
            case 9:
            case 14:
                label = R.string.message_audio;
                break;
            case 11:
            case 12:
                String text = MyApp.getAppContext().getString(R.string.message_voice);
                return message.getDurationText().isEmpty() ? text : text + " " + message.getDurationText();
            case 13:
            case 15:
                label = R.string.message_file;
                break;
            case 16:
            case 17:
                label = R.string.message_contact;
                break;
            case 18:
            case 19:
                label = R.string.message_location;
                break;
            default:
                return message.getContent();
        }
        return MyApp.getAppContext().getString(label);
    }
}
