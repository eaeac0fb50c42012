/*
 * Single-method callback that hands one String value to a listener.
 */
package app.callback;

public interface StringCallback {
    void accept(String str);
}
