package com.welrilia.leads.interceptor;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Overwrites the User-Agent on every request that passes through this interceptor.
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        //add user-agent header for request
        Request original = chain.request();
        String userAgent = buildUserAgentString();
        // OkHttp's header() already replaces any existing value; removeHeader makes the
        // replacement explicit.
        Request modified = original.newBuilder()
                .removeHeader("User-Agent")
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(modified);
    }

    private String buildUserAgentString() {
        // For example, on Android 13 this yields "WELRILIA Leads for Android on 13".
        return "WELRILIA Leads for Android on " +  Build.VERSION.RELEASE;
    }
}
