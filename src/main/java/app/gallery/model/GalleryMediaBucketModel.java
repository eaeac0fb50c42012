/*
 * Gallery folder or bucket entry holding its id, display name, cover image path, an optional media
 * count and an item type. It implements only MediaItem, so unlike the image and video models it
 * has no selection state. All fields are final, and equality and hashing use every one of them,
 * with nulls allowed throughout.
 */
package app.gallery.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GalleryMediaBucketModel implements MediaItem {
    private final String coverImagePath;
    private final String id;
    private final int itemType;
    /**
     * Boxed so that a count can be absent; the equals, hashCode and toString methods all accept
     * null here.
     */
    private final Integer mediaCount;
    private final String name;

    public GalleryMediaBucketModel(String id, String name, String coverImagePath, Integer mediaCount, int itemType) {
        this.id = id;
        this.name = name;
        this.coverImagePath = coverImagePath;
        this.mediaCount = mediaCount;
        this.itemType = itemType;
    }

    // Uses the default item type when its bit is set in the mask.
    public GalleryMediaBucketModel(String id, String name, String coverImagePath, Integer mediaCount, int itemType, int mask, DefaultConstructorMarker marker) {
        // Bit 0x10 is the fifth argument (itemType); when it is set, the passed itemType is
        // replaced by 600.
        this(id, name, coverImagePath, mediaCount, (mask & 0x10) != 0 ? 600 : itemType);
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getCoverImagePath() {
        return this.coverImagePath;
    }

    public final Integer getMediaCount() {
        return this.mediaCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Each reference field goes through a null-safe comparison, and itemType is compared
            // as a plain int.
            return (obj instanceof GalleryMediaBucketModel) && Intrinsics.areEqual(this.id, ((GalleryMediaBucketModel) obj).id) && Intrinsics.areEqual(this.name, ((GalleryMediaBucketModel) obj).name) && Intrinsics.areEqual(this.coverImagePath, ((GalleryMediaBucketModel) obj).coverImagePath) && Intrinsics.areEqual(this.mediaCount, ((GalleryMediaBucketModel) obj).mediaCount) && getItemType() == ((GalleryMediaBucketModel) obj).getItemType();
        }
        return true;
    }

    @Override
    public int hashCode() {
        String id = this.id;
        int hashCode = id != null ? id.hashCode() : 0;
        String name = this.name;
        int hashCode2 = ((hashCode * 31) + (name != null ? name.hashCode() : 0)) * 31;
        String coverImagePath = this.coverImagePath;
        int hashCode3 = (hashCode2 + (coverImagePath != null ? coverImagePath.hashCode() : 0)) * 31;
        Integer mediaCount = this.mediaCount;
        // Null fields add 0 at their step. Example: with all four references null and type 600,
        // every intermediate value stays 0 and the result is 600.
        return ((hashCode3 + (mediaCount != null ? mediaCount.hashCode() : 0)) * 31) + getItemType();
    }

    @Override
    public String toString() {
        return "GalleryMediaBucketModel(id=" + this.id + ", name=" + this.name + ", coverImagePath=" + this.coverImagePath + ", mediaCount=" + this.mediaCount + ", itemType=" + getItemType() + ")";
    }
}
