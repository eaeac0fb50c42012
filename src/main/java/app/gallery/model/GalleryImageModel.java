package app.gallery.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Selection is part of equals and hashCode. Toggling it while the item sits in a hash set or map
 * key loses the entry.
 */
public final class GalleryImageModel implements MediaItem, SelectableItem {
    private final String mediaPath;
    private boolean selected;
    private final int itemType;

    public GalleryImageModel(String str, boolean z, int i) {
        this.mediaPath = str;
        this.selected = z;
        this.itemType = i;
    }

    // Uses the default item type when its bit is set in the mask.
    public GalleryImageModel(String str, boolean z, int i, int mask, DefaultConstructorMarker marker) {
        // Bit 4 is the third argument, so i is ignored.
        this(str, z, (mask & 4) != 0 ? 601 : i);
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }

    @Override
    public String getMediaPath() {
        return this.mediaPath;
    }

    @Override
    public void setSelected(boolean z) {
        this.selected = z;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof GalleryImageModel) && Intrinsics.areEqual(getMediaPath(), ((GalleryImageModel) obj).getMediaPath()) && isSelected() == ((GalleryImageModel) obj).isSelected() && getItemType() == ((GalleryImageModel) obj).getItemType();
        }
        return true;
    }

    @Override
    public int hashCode() {
        String mediaPath = getMediaPath();
        int hashCode = mediaPath != null ? mediaPath.hashCode() : 0;
        boolean isSelected = isSelected();
        if (isSelected) {
            isSelected = true;
        }
        // The selected flag adds 1 or 0. For example, a null path, selected, with type 601 gives
        // (0*31+1)*31+601 = 632.
        return (((hashCode * 31) + (isSelected ? 1 : 0)) * 31) + getItemType();
    }

    @Override
    public String toString() {
        return "GalleryImageModel(mediaPath=" + getMediaPath() + ", selected=" + isSelected() + ", itemType=" + getItemType() + ")";
    }
}
