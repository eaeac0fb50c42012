/*
 * Common supertype for gallery entries, exposing only the int item type used to tell entry kinds
 * apart.
 */
package app.gallery.model;

public interface MediaItem {
    int getItemType();

    public static final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
