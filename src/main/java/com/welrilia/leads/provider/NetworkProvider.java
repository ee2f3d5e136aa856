package com.welrilia.leads.provider;

import com.welrilia.leads.interceptor.AuthInterceptor;
import com.welrilia.leads.interceptor.UserAgentInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkProvider {

    /**
     * Builds a new client and Retrofit instance on every call. With a null token type or
     * access token, requests go out without the auth interceptor.
     */
    public static Retrofit getRestAdapter(String tokenType, String accessToken, String serverBaseUrl) {

        // Create OkHttp Client with Interceptors
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS);
        if (tokenType != null && accessToken != null) {
            httpClient.addInterceptor(new AuthInterceptor(tokenType, accessToken));
        }
        // Interceptors run in the order added, so the auth interceptor sees each request before
        // the user-agent one.
        httpClient.addInterceptor(new UserAgentInterceptor());
        OkHttpClient client = httpClient.build();

        // Lenient parsing lets the converter accept JSON that strict Gson would reject.
        Gson gson = new GsonBuilder().setLenient().create();

        // Retrofit rejects a base URL whose path does not end in "/".
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(serverBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson));
        return builder.build();
    }

    /**
     * Read when a service is built, not cached, so runs and tests can point the app at a local
     * server through the system property.
     */
    public static String getServiceBaseUrl() {
        return System.getProperty("leads.service.url", "https://leads.service.example/api/");
    }

    /**
     * Sign-in and token address, read the same way as getServiceBaseUrl.
     */
    public static String getAuthBaseUrl() {
        return System.getProperty("leads.auth.url", "https://auth.example/");
    }

}
