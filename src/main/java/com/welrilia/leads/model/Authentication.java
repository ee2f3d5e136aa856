package com.welrilia.leads.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token as the token endpoint sends it. The app stores it with Gson, so createdAt keeps a key
 * of its own.
 */
public class Authentication {

    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Absent for a client credential.
     */
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Lifetime in seconds, counted from createdAt.
     */
    @SerializedName("expires_in")
    private long expiresIn;
    /**
     * Millis when the token was received; the service does not send it, so it is 0 until set.
     */
    @SerializedName("created_at")
    private long createdAt;

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
