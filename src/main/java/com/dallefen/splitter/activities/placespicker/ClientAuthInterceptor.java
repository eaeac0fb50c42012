/*
 * Rewrites each outgoing OkHttp request so its URL carries the client id, client secret and a
 * version date as query parameters, then passes it on down the chain.
 */
package com.dallefen.splitter.activities.placespicker;

import com.dallefen.splitter.utils.TimeFormatter;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class ClientAuthInterceptor implements Interceptor {
    /**
     * One shared object serves every client, since the interceptor keeps no state of its own.
     */
    public static final ClientAuthInterceptor INSTANCE = new ClientAuthInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        HttpUrl url = chain.request().url().newBuilder()
                .addQueryParameter("client_id", FoursquareCredentials.getClientId())
                .addQueryParameter("client_secret", FoursquareCredentials.getClientSecret())
                .addQueryParameter("v", TimeFormatter.getVersionDate())
                .build();

        Request request = chain.request().newBuilder()
                .url(url)
                .build();

        // Only the URL is replaced; method, headers and body come over unchanged from the original
        // request.
        return chain.proceed(request);
    }
}
