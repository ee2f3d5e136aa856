/*
 * Fetches user info with the stored authentication and reports the outcome on the shared event
 * bus, either as a UserInfoResponseEvent or, for a 401, as an AccessForbiddenResponseEvent.
 */
package com.welrilia.leads.data.remote;

import com.welrilia.leads.api.UserService;
import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.UserInfoResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.User;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.provider.NetworkProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserManager {

    /**
     * The authentication is kept instead of a prebuilt service, so each getUserInfo call reads the
     * token fields at the moment it runs.
     */
    private Authentication mAuthentication;

    public UserManager(Authentication authentication){
        mAuthentication = authentication;
    }


    /**
     * Builds a fresh UserService on every call and returns at once; each call posts exactly one
     * event.
     */
    public void getUserInfo(){
        UserService userService = NetworkProvider.getRestAdapter(
                mAuthentication.getTokenType(),
                mAuthentication.getAccessToken(),
                NetworkProvider.getServiceBaseUrl()
        ).create(UserService.class);

        Call<User> call = userService.getUserInfo();
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A 2xx with a null body is treated as a failure and posts an empty event.
                if(response.isSuccessful() && response.body() != null){
                    User user = response.body();
                    BusProvider.getInstance().post(new UserInfoResponseEvent(user, null));
                }else {
                    // Only 401 maps to the forbidden event here; a 403 posts a
                    // UserInfoResponseEvent with a null user and a null error.
                    if(response.code() == 401){
                        BusProvider.getInstance().post(new AccessForbiddenResponseEvent());
                    }else {
                        BusProvider.getInstance().post(new UserInfoResponseEvent(null, null));
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Appending an empty string keeps the error non-null even when the throwable has
                // no message.
                BusProvider.getInstance().post(new UserInfoResponseEvent(null, t.getMessage() +""));
            }
        });
    }


}
