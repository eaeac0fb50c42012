/*
 * Gallery entry for one image, identified by its path and carrying a mutable selection flag and an
 * item type. The flag is read and written through SelectableItem, and the item type comes from
 * MediaItem. Equality and hashing cover all three fields, so the same path with a different
 * selection state counts as a different value.
 */
package app.gallery.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GalleryImageModel implements MediaItem, SelectableItem {
    private final String mediaPath;
    /**
     * Only this field can change after construction, and it takes part in equals and hashCode. An
     * instance stored in a HashSet or used as a HashMap key will no longer be found under its old
     * hash once this flag changes.
     */
    private boolean selected;
    private final int itemType;

    public GalleryImageModel(String mediaPath, boolean selected, int itemType) {
        this.mediaPath = mediaPath;
        this.selected = selected;
        this.itemType = itemType;
    }

    // Uses the default item type when its bit is set in the mask.
    public GalleryImageModel(String mediaPath, boolean selected, int itemType, int mask, DefaultConstructorMarker marker) {
        // Bit 4 is the third argument, so itemType is ignored.
        this(mediaPath, selected, (mask & 4) != 0 ? 601 : itemType);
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
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Paths are compared with a null-safe check, so two images whose paths are both null
            // still match if their flag and type agree.
            return (obj instanceof GalleryImageModel) && Intrinsics.areEqual(getMediaPath(), ((GalleryImageModel) obj).getMediaPath()) && isSelected() == ((GalleryImageModel) obj).isSelected() && getItemType() == ((GalleryImageModel) obj).getItemType();
        }
        return true;
    }

    @Override
    public int hashCode() {
        String mediaPath = getMediaPath();
        // A null path contributes 0 instead of throwing.
        int hashCode = mediaPath != null ? mediaPath.hashCode() : 0;
        boolean isSelected = isSelected();
        // Example: path null, selected true, type 601 gives ((0*31 + 1) * 31) + 601 = 632.
        return (((hashCode * 31) + (isSelected ? 1 : 0)) * 31) + getItemType();
    }

    @Override
    public String toString() {
        return "GalleryImageModel(mediaPath=" + getMediaPath() + ", selected=" + isSelected() + ", itemType=" + getItemType() + ")";
    }
}
