/*
 * Gallery entry for one video, holding its path, a mutable selection flag, a duration, a size
 * string and an item type. Like the image model, it exposes path and selection through
 * SelectableItem. Equality and hashing include the selection flag, so toggling it changes both.
 */
package app.gallery.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GalleryVideoModel implements MediaItem, SelectableItem {
    private final String mediaPath;
    /**
     * The only mutable field, and it feeds equals and hashCode. Changing it while the instance
     * sits in a hash-based collection breaks lookups.
     */
    private boolean selected;
    private final int itemType;
    /**
     * Stored exactly as given; this class does not convert or check it.
     */
    private final long videoDuration;
    /**
     * Kept as a preformatted string rather than a number, so it is compared as text in equals.
     */
    private final String videoSize;

    public GalleryVideoModel(String mediaPath, boolean selected, long videoDuration, String videoSize, int itemType) {
        this.mediaPath = mediaPath;
        this.selected = selected;
        this.videoDuration = videoDuration;
        this.videoSize = videoSize;
        this.itemType = itemType;
    }

    // Uses the default item type when its bit is set in the mask.
    public GalleryVideoModel(String mediaPath, boolean selected, long videoDuration, String videoSize, int itemType, int mask, DefaultConstructorMarker marker) {
        // Bit 0x10 is the fifth argument (itemType), so itemType is ignored.
        this(mediaPath, selected, videoDuration, videoSize, (mask & 0x10) != 0 ? 602 : itemType);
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

    public final long getVideoDuration() {
        return this.videoDuration;
    }

    public final String getVideoSize() {
        return this.videoSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // The duration is compared with ==, and the path and size strings use null-safe
            // comparison.
            return (obj instanceof GalleryVideoModel) && Intrinsics.areEqual(getMediaPath(), ((GalleryVideoModel) obj).getMediaPath()) && isSelected() == ((GalleryVideoModel) obj).isSelected() && this.videoDuration == ((GalleryVideoModel) obj).videoDuration && Intrinsics.areEqual(this.videoSize, ((GalleryVideoModel) obj).videoSize) && getItemType() == ((GalleryVideoModel) obj).getItemType();
        }
        return true;
    }

    @Override
    public int hashCode() {
        String mediaPath = getMediaPath();
        int hashCode = mediaPath != null ? mediaPath.hashCode() : 0;
        boolean isSelected = isSelected();
        int selectedHash = ((hashCode * 31) + (isSelected ? 1 : 0)) * 31;
        long videoDuration = this.videoDuration;
        // Folds the 64-bit duration into an int by XORing its high and low halves. Example:
        // 0x1_00000005 becomes 5 ^ 1 = 4.
        int durationHash = (selectedHash + ((int) (videoDuration ^ (videoDuration >>> 32)))) * 31;
        String videoSize = this.videoSize;
        return ((durationHash + (videoSize != null ? videoSize.hashCode() : 0)) * 31) + getItemType();
    }

    @Override
    public String toString() {
        return "GalleryVideoModel(mediaPath=" + getMediaPath() + ", selected=" + isSelected() + ", videoDuration=" + this.videoDuration + ", videoSize=" + this.videoSize + ", itemType=" + getItemType() + ")";
    }
}
