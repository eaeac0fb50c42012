package com.dallefen.splitter.model.constants;

import static com.dallefen.splitter.model.types.MessageTypes.RECEIVED_DELETED_MESSAGE;
import static com.dallefen.splitter.model.types.MessageTypes.SENT_DELETED_MESSAGE;

/**
 * Rules on message types for the chat list: a message this user deleted or one deleted by its sender.
 */
public class MessageTypes {

    public static boolean isDeletedMessage(int type) {
        return type == SENT_DELETED_MESSAGE || type == RECEIVED_DELETED_MESSAGE;
    }
}
