/*
 * Wraps a single string value that is fixed at construction.
 */
package app.model;

public class Code {
    private String value;

    public Code(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
