/*
 * Gson target for the body of a venue search reply, and converter from its venue list into Place
 * values. The nested classes mirror only the JSON fields read here: a venue's name, its location
 * and its category icons.
 */
package com.dallefen.splitter.activities.placespicker.e;

import com.dallefen.splitter.activities.placespicker.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class PlacesResponseBody {
    @SerializedName("venues")
    private List<Venue> venues;

    public final List<Venue> getVenues() {
        return venues;
    }

    /**
     * One Place per venue, in the reply's order: its name, address, first category icon and position.
     */
    public final List<Place> toPlaces() {
        List<Place> places = new ArrayList<>();
        // A reply without a venues key yields an empty list rather than null.
        if (venues == null) return places;
        for (Venue venue : venues) {
            String icon = null;
            if (venue.categories != null && !venue.categories.isEmpty() && venue.categories.get(0).icon != null) {
                Icon categoryIcon = venue.categories.get(0).icon;
                // The icon URL is prefix, then size 64, then suffix; a prefix "a/" and suffix
                // ".png" give "a/64.png". With no categories or no icon on the first category, the
                // icon stays null.
                icon = categoryIcon.prefix + "64" + categoryIcon.suffix;
            }
            VenueLocation loc = venue.location;
            // If a venue has no location, its address is null and its position is 0,0.
            places.add(new Place(venue.name, loc != null ? loc.address : null, icon,
                    new LatLng(loc != null ? loc.lat : 0, loc != null ? loc.lng : 0)));
        }
        return places;
    }

    public static final class Venue {
        @SerializedName("name") String name;
        @SerializedName("location") VenueLocation location;
        @SerializedName("categories") List<Category> categories;
    }

    static final class VenueLocation {
        @SerializedName("address") String address;
        /**
         * Primitive doubles, so coordinates missing from the JSON parse as 0.
         */
        @SerializedName("lat") double lat;
        @SerializedName("lng") double lng;
    }

    static final class Category {
        @SerializedName("icon") Icon icon;
    }

    static final class Icon {
        @SerializedName("prefix") String prefix;
        @SerializedName("suffix") String suffix;
    }
}
