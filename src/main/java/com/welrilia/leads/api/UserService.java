package com.welrilia.leads.api;

import com.welrilia.leads.model.User;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UserService {

    /**
     * The user the access token belongs to.
     */
    @GET("me")
    Call<User> getUserInfo();
}
