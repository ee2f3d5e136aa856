package com.welrilia.leads.utils;

import android.content.Context;

import com.welrilia.leads.data.remote.AuthManager;
import com.welrilia.leads.model.Authentication;

public class AccessTokenUtils {

    /**
     * Expired once expires-in seconds have passed since the stored creation time (millis).
     */
    public static boolean isAccessTokenExpired(Context context, Authentication authentication) {
        long expiresAt = authentication.getCreatedAt() + authentication.getExpiresIn() * 1000L;
        return System.currentTimeMillis() >= expiresAt;
    }

    /**
     * The answer comes as RefreshTokenResponseEvent.
     */
    public static void refreshAccessToken(Authentication authentication) {
        new AuthManager(authentication, false).refreshToken();
    }
}
