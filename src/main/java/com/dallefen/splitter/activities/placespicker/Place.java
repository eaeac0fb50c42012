/*
 * Immutable value for a picked venue: its name, address, icon URL and map position. It has
 * field-by-field equality and is Parcelable, so it can travel in intents and bundles.
 */
package com.dallefen.splitter.activities.placespicker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class Place implements Parcelable {
    /**
     * Parcel uses this creator to rebuild instances; it is a raw type, so createFromParcel is
     * declared to return Object.
     */
    public static final Parcelable.Creator CREATOR = new PlaceCreator();
    private final String name;
    private final String address;
    private final String iconUrl;
    private final LatLng latLng;

    public Place(String name, String address, String iconUrl, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.iconUrl = iconUrl;
        this.latLng = latLng;
    }

    public final String getAddress() {
        return address;
    }

    public final LatLng getLatLng() {
        return latLng;
    }

    public final String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // The same object is equal to itself at once; otherwise all four fields must match, and
        // two nulls count as equal.
        if (this != o) {
            if (o instanceof Place) {
                Place place = (Place) o;
                if (Objects.equals(name, place.name) && Objects.equals(address, place.address)
                        && Objects.equals(iconUrl, place.iconUrl) && Objects.equals(latLng, place.latLng)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the field hashes with multiplier 31, counting null as 0; with only name set to
        // hash h, the result is h*31*31*31.
        int result = (name != null ? name.hashCode() : 0) * 31;
        result = (result + (address != null ? address.hashCode() : 0)) * 31;
        result = (result + (iconUrl != null ? iconUrl.hashCode() : 0)) * 31;
        return result + (latLng != null ? latLng.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Place(name=" + name + ", address=" + address + ", iconUrl=" + iconUrl + ", latLng=" + latLng + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(iconUrl);
        // latLng must be non-null here, because it writes itself; it goes last, after the three
        // strings.
        latLng.writeToParcel(parcel, 0);
    }

    public static final class PlaceCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Reads the fields in the exact order writeToParcel wrote them (name, address,
            // iconUrl, then the LatLng); any change to one side must be matched on the other.
            return new Place(in.readString(), in.readString(), in.readString(), LatLng.CREATOR.createFromParcel(in));
        }

        @Override
        public final Object[] newArray(int size) {
            return new Place[size];
        }
    }
}
