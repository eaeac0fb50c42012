/*
 * Holds the Foursquare client id and secret, read once from string resources through the app
 * context when the class is first loaded, and returns them unchanged.
 */
package com.dallefen.splitter.activities.placespicker;

import com.dallefen.friends.R;
import com.dallefen.splitter.utils.MyApp;

public final class FoursquareCredentials {
    private static final String clientId = MyApp.getAppContext().getString(R.string.foursquare_client_id);
    private static final String clientSecret = MyApp.getAppContext().getString(R.string.foursquare_client_secret);

    public static final String getClientId() {
        return clientId;
    }

    public static final String getClientSecret() {
        return clientSecret;
    }
}
