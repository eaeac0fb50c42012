/*
 * Wraps a single int count that is fixed at construction.
 */
package app.model;

public class Counter {
    private int count;

    public Counter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
