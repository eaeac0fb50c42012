/*
 * Gallery entries that carry a file path and a toggleable selection flag.
 */
package app.gallery.model;

public interface SelectableItem extends MediaItem {
    String getMediaPath();

    boolean isSelected();

    void setSelected(boolean selected);
}
