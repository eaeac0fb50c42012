package app.model;

/** Posted while a message's media is uploaded or downloaded: its progress in percent. */
public class ProgressEvent {
    private final String messageId;
    private final int progress;

    public ProgressEvent(String messageId, int progress) {
        this.messageId = messageId;
        this.progress = progress;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getProgress() {
        return progress;
    }
}
