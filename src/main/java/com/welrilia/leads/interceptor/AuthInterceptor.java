/*
 * OkHttp interceptor that sets the Authorization header on each outgoing request from the token
 * type and token given at construction. It then passes the request on down the chain.
 */
package com.welrilia.leads.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the token on every request, e.g. "Authorization: Bearer abc".
 */
public class AuthInterceptor implements Interceptor {

    private String mTokenType;
    private String mAccessToken;

    public AuthInterceptor(String tokenType, String accessToken) {
        mTokenType = tokenType;
        mAccessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request modified = chain.request().newBuilder()
                .header("Authorization", mTokenType + " " + mAccessToken)
                .build();
        return chain.proceed(modified);
    }
}
