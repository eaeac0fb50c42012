/*
 * Parcelable record of one chosen file: its path and whether it is an image or a video. Both
 * values are required at construction and cannot change afterwards. The record is written to a
 * Parcel as two strings, path first and then the enum name, and ParcelCreator reads them back in
 * that same order.
 */
package app.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class SelectedMediaModel implements Parcelable {
    /**
     * Android rebuilds instances through this static field when reading them from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ParcelCreator();
    private final String mediaPath;
    private final MediaType mediaType;

    public SelectedMediaModel(String mediaPath, MediaType mediaType) {
        // Throws when either argument is null, so every instance holds a non-null path and type.
        Intrinsics.checkParameterIsNotNull(mediaPath, "mediaPath");
        Intrinsics.checkParameterIsNotNull(mediaType, "mediaType");
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
    }

    public final String getMediaPath() {
        return this.mediaPath;
    }

    public final MediaType getMediaType() {
        return this.mediaType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SelectedMediaModel) && Intrinsics.areEqual(this.mediaPath, ((SelectedMediaModel) obj).mediaPath) && Intrinsics.areEqual(this.mediaType, ((SelectedMediaModel) obj).mediaType);
        }
        return true;
    }

    @Override
    public int hashCode() {
        String mediaPath = this.mediaPath;
        // Example: the path hash is multiplied by 31 before the enum's identity hash is added, so
        // that the enum hash can differ between runs.
        int hashCode = (mediaPath != null ? mediaPath.hashCode() : 0) * 31;
        MediaType mediaType = this.mediaType;
        return hashCode + (mediaType != null ? mediaType.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SelectedMediaModel(mediaPath=" + this.mediaPath + ", mediaType=" + this.mediaType + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.mediaPath);
        // The enum is stored by name rather than by ordinal, so reordering MediaType constants
        // does not change how stored values are read back.
        parcel.writeString(this.mediaType.name());
    }

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Reads must follow the write order. An unknown type name makes Enum.valueOf throw
            // IllegalArgumentException, and a null path fails the constructor's check.
            return new SelectedMediaModel(in.readString(), Enum.valueOf(MediaType.class, in.readString()));
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new SelectedMediaModel[size];
        }
    }
}
