package app.model;

/**
 * Wraps one text value that is set at construction and only read after that.
 */
public class Label {
    private String text;
    public Label(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
