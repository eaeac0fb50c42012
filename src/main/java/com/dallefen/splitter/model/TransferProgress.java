/*
 * An immutable progress update for one message's media transfer, identified by its chat id and
 * message id.
 */
package com.dallefen.splitter.model;

/** The progress (percent) of a running media transfer of a message. */
public class TransferProgress {

    private final int progress;
    private final String chatId;
    private final String messageId;

    /**
     * Values are stored as given; nothing checks that progress stays between 0 and 100.
     */
    public TransferProgress(int progress, String chatId, String messageId) {
        this.progress = progress;
        this.chatId = chatId;
        this.messageId = messageId;
    }

    public int getProgress() {
        return progress;
    }

    public String getChatId() {
        return chatId;
    }

    public String getMessageId() {
        return messageId;
    }
}
