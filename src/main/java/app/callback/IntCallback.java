/*
 * Single-method callback that hands one int value to a listener.
 */
package app.callback;

public interface IntCallback {
    void accept(int i);
}
