/*
 * Retrofit description of the Foursquare venue search. searchPlaces sends the location as the ll
 * query parameter to search/ and returns a Deferred that yields the parsed PlacesResponse.
 * createService joins an OkHttp client carrying the credential interceptor, the base URL from
 * resources, the coroutine call adapter and the Gson converter.
 */
package com.dallefen.splitter.activities.placespicker;

import com.dallefen.friends.R;
import com.dallefen.splitter.activities.placespicker.e.PlacesResponse;
import com.dallefen.splitter.utils.MyApp;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import kotlinx.coroutines.Deferred;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlacesApi {
    Companion COMPANION = Companion.INSTANCE;

    @GET("search/")
    Deferred<PlacesResponse> searchPlaces(@Query("ll") String location);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}

        public final PlacesApi createService() {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // adds the Foursquare credentials to every request
            clientBuilder.addInterceptor(ClientAuthInterceptor.INSTANCE);

            // The coroutine adapter lets the interface method return Deferred, and the Gson
            // converter maps the JSON body onto PlacesResponse.
            Retrofit restAdapter = new Retrofit.Builder()
                    .client(clientBuilder.build())
                    .baseUrl(MyApp.getAppContext().getString(R.string.foursquare_base_url))
                    .addCallAdapterFactory(CoroutineCallAdapterFactory.Companion.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            return restAdapter.create(PlacesApi.class);
        }
    }
}
