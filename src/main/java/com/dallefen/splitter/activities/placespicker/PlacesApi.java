package com.dallefen.splitter.activities.placespicker;

import com.dallefen.splitter.activities.placespicker.e.PlacesResponse;

import f.h.a.a.a.a.CoroutineCallAdapterFactory;

import kotlinx.coroutines.Deferred;

import o.OkHttpClient;

import s.Retrofit;
import s.v.a.GsonConverterFactory;
import s.w.d_2;
import s.w.p_2;

public interface PlacesApi {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The path is relative to the base URL, so it only works while the base URL ends in a slash.
     */
    @d_2("search/")
    Deferred<PlacesResponse> searchPlaces(@p_2("ll") String location);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}

        /**
         * Each call builds a new OkHttp client and Retrofit instance, so callers should keep the
         * returned service.
         */
        public final PlacesApi createService() {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // adds the Foursquare credentials to every request
            clientBuilder.a(ClientAuthInterceptor.INSTANCE);

            Retrofit restAdapter = new Retrofit.Builder()
                    .client(clientBuilder.build())
                    .baseUrl("https://api.foursquare.com/v2/venues/")
                    .addCallAdapterFactory(CoroutineCallAdapterFactory.Companion.a())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            return restAdapter.create(PlacesApi.class);
        }
    }
}
