package com.dallefen.splitter.activities.placespicker;

import com.dallefen.splitter.utils.TimeFormatter;

import java.io.IOException;

import o.HttpUrl;
import o.Interceptor;
import o.Request;
import o.Response;

/**
 * Holds no state, so the single INSTANCE can be shared by every client that adds it.
 */
final class ClientAuthInterceptor implements Interceptor {
    public static final ClientAuthInterceptor INSTANCE = new ClientAuthInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // The three parameters are added on top of whatever query the request already has before
        // it is sent.
        HttpUrl url = chain.request().url().newBuilder()
                .b("client_id", FoursquareCredentials.getClientId())
                .b("client_secret", FoursquareCredentials.getClientSecret())
                .b("v", TimeFormatter.getVersionDate())
                .build();

        Request request = chain.request().newBuilder()
                .url(url)
                .build();

        return chain.proceed(request);
    }
}
