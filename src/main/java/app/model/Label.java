package app.model;

/**
 * Wraps one message id that is set at construction and only read after that.
 */
public class Label {
    private String messageId;
    public Label(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

}
