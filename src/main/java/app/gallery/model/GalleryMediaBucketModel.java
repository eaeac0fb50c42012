package app.gallery.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Every field except itemType may be null, and equals treats two nulls as equal.
 */
public final class GalleryMediaBucketModel implements MediaItem {
    private final String coverImagePath;
    private final String id;
    private final int itemType;
    /**
     * This is a boxed Integer, so null is allowed and equals compares by value, not identity.
     */
    private final Integer mediaCount;
    private final String name;

    public GalleryMediaBucketModel(String str, String str2, String str3, Integer num, int i) {
        this.id = str;
        this.name = str2;
        this.coverImagePath = str3;
        this.mediaCount = num;
        this.itemType = i;
    }

    // Uses the default item type when its bit is set in the mask.
    public GalleryMediaBucketModel(String str, String str2, String str3, Integer num, int i, int mask, DefaultConstructorMarker marker) {
        // Bit 0x10 is the fifth argument (itemType). The lower four bits cover id, name, cover
        // path and count.
        this(str, str2, str3, num, (mask & 0x10) != 0 ? 600 : i);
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
            return (obj instanceof GalleryMediaBucketModel) && Intrinsics.areEqual(this.id, ((GalleryMediaBucketModel) obj).id) && Intrinsics.areEqual(this.name, ((GalleryMediaBucketModel) obj).name) && Intrinsics.areEqual(this.coverImagePath, ((GalleryMediaBucketModel) obj).coverImagePath) && Intrinsics.areEqual(this.mediaCount, ((GalleryMediaBucketModel) obj).mediaCount) && getItemType() == ((GalleryMediaBucketModel) obj).getItemType();
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.id;
        int hashCode = str != null ? str.hashCode() : 0;
        String str2 = this.name;
        // Null fields contribute 0. With all four null and type 600, the result is 600.
        int hashCode2 = ((hashCode * 31) + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.coverImagePath;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        Integer num = this.mediaCount;
        return ((hashCode3 + (num != null ? num.hashCode() : 0)) * 31) + getItemType();
    }

    @Override
    public String toString() {
        return "GalleryMediaBucketModel(id=" + this.id + ", name=" + this.name + ", coverImagePath=" + this.coverImagePath + ", mediaCount=" + this.mediaCount + ", itemType=" + getItemType() + ")";
    }
}
