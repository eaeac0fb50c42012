package com.dallefen.splitter.activities.placespicker.e;

import java.util.List;

/**
 * Maps the "response" member of a places search reply.
 */
public final class PlacesResponseBody {
    public final List<Object> getVenues() {
        throw null;
    }
}
