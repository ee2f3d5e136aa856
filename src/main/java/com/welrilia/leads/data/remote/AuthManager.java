package com.welrilia.leads.data.remote;

import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.AccessTokenResponseEvent;
import com.welrilia.leads.event.ClientCredentialResponseEvent;
import com.welrilia.leads.event.LogoutResponseEvent;
import com.welrilia.leads.event.RefreshTokenResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.provider.NetworkProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Wraps the OAuth calls. Each method posts exactly one event on the BusProvider bus. As in
 * LeadManager, null data with a null error means refused or not found, and a non-null error marks
 * a transport failure.
 */
public class AuthManager {

    private static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";
    private static final int ACCESS_FORBIDDEN_CODE = 403;
    private static final int UNAUTHORIZED_CODE = 401;

    private Authentication mAuthentication;
    private boolean mPostAccessForbidden;

    /**
     * For the calls made before a user token exists.
     */
    public AuthManager() {
        this(null, false);
    }

    /**
     * postAccessForbidden: whether a 401/403 on logout posts AccessForbiddenResponseEvent instead
     * of a failed LogoutResponseEvent. LoginActivity answers that event with logout, so passing
     * true there would loop.
     */
    public AuthManager(Authentication authentication, boolean postAccessForbidden) {
        mAuthentication = authentication;
        mPostAccessForbidden = postAccessForbidden;
    }

    /**
     * With a null authentication the requests go out without an Authorization header.
     */
    private AuthService createService(Authentication authentication) {
        return NetworkProvider.getRestAdapter(
                authentication == null ? null : authentication.getTokenType(),
                authentication == null ? null : authentication.getAccessToken(),
                NetworkProvider.getAuthBaseUrl()
        ).create(AuthService.class);
    }

    /**
     * The event carries leadCode, so the listener can fetch that event's setting next.
     */
    public void getClientCredential(final String leadCode) {
        Call<Authentication> call = createService(null).getToken("client_credentials", CLIENT_ID, leadCode, null, null);
        call.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                Authentication data = response.isSuccessful() ? response.body() : null;
                BusProvider.getInstance().post(new ClientCredentialResponseEvent(data, leadCode, null));
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                BusProvider.getInstance().post(new ClientCredentialResponseEvent(null, leadCode, t.getMessage() + ""));
            }
        });
    }

    /**
     * Exchanges the sign-in code. The event's leadCode carries that code, which LoginActivity
     * retries with after a transport failure.
     */
    public void getAccessToken(final String code) {
        Call<Authentication> call = createService(null).getToken("authorization_code", CLIENT_ID, null, code, null);
        call.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                Authentication data = response.isSuccessful() ? response.body() : null;
                BusProvider.getInstance().post(new AccessTokenResponseEvent(data, code, null));
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                BusProvider.getInstance().post(new AccessTokenResponseEvent(null, code, t.getMessage() + ""));
            }
        });
    }

    /**
     * Trades the refresh token of the authentication given to the constructor for a new token. A
     * refusal posts a null authentication, never AccessForbiddenResponseEvent: MainActivity answers
     * that event by asking for this refresh again.
     */
    public void refreshToken() {
        Call<Authentication> call = createService(null).getToken("refresh_token", CLIENT_ID, null, null,
                mAuthentication.getRefreshToken());
        call.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                Authentication data = response.isSuccessful() ? response.body() : null;
                BusProvider.getInstance().post(new RefreshTokenResponseEvent(data, null));
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                BusProvider.getInstance().post(new RefreshTokenResponseEvent(null, t.getMessage() + ""));
            }
        });
    }

    /**
     * Revokes the user token. The status is false for any failure, transport included.
     */
    public void logout() {
        Call<Void> call = createService(mAuthentication).logout();
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (mPostAccessForbidden
                        && (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE)) {
                    BusProvider.getInstance().post(new AccessForbiddenResponseEvent());
                } else {
                    BusProvider.getInstance().post(new LogoutResponseEvent(response.isSuccessful()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                BusProvider.getInstance().post(new LogoutResponseEvent(false));
            }
        });
    }

    private interface AuthService {

        /**
         * One token endpoint for every grant; Retrofit leaves out the null fields.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<Authentication> getToken(@Field("grant_type") String grantType,
                                      @Field("client_id") String clientId,
                                      @Field("event_code") String eventCode,
                                      @Field("code") String code,
                                      @Field("refresh_token") String refreshToken);

        @POST("oauth/logout")
        Call<Void> logout();
    }
}
