/*
 * Gson target for the top level of a venue search reply, holding the meta and response objects.
 * Only the response body is exposed, while equality, hashing and the string form cover both
 * fields.
 */
package com.dallefen.splitter.activities.placespicker.e;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class PlacesResponse {
    @SerializedName("meta")
    private ResponseMeta meta;
    @SerializedName("response")
    private PlacesResponseBody response;

    public final PlacesResponseBody getResponse() {
        return response;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PlacesResponse) {
                PlacesResponse other = (PlacesResponse) o;
                if (Objects.equals(meta, other.meta) && Objects.equals(response, other.response)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Two fields with null counting as 0: a meta hash m and a response hash r give m*31 + r.
        int result = (meta != null ? meta.hashCode() : 0) * 31;
        return result + (response != null ? response.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PlacesResponse(meta=" + meta + ", response=" + response + ")";
    }
}
