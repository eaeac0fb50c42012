package com.dallefen.splitter.model.constants;

/**
 * Rules on message types for the chat list: 30 is a message this user deleted, 31 one deleted by
 * its sender (numbers as in model.types.MessageTypes).
 */
public class MessageTypes {

    public static boolean isDeletedMessage(int type) {
        return type == 30 || type == 31;
    }
}
