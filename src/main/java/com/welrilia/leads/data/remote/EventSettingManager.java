package com.welrilia.leads.data.remote;

import com.welrilia.leads.event.EventSettingResponseEvent;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.provider.NetworkProvider;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Fetches an event's setting with the client credential. No user token is involved, so a 401/403
 * counts as not found rather than AccessForbiddenResponseEvent.
 */
public class EventSettingManager {

    /**
     * GetSettingActivity stores only the access token of the client credential, so its type is
     * fixed here.
     */
    private static final String TOKEN_TYPE = "Bearer";
    private EventSettingService mService;

    public EventSettingManager(String clientCredential) {
        mService = NetworkProvider.getRestAdapter(
                TOKEN_TYPE,
                clientCredential,
                NetworkProvider.getServiceBaseUrl()
        ).create(EventSettingService.class);
    }

    /**
     * Posts one EventSettingResponseEvent: the setting, both null when not found, or an error
     * message for a transport failure.
     */
    public void getEventSetting(final String eventCode) {
        Call<EventSetting> call = mService.getEventSetting(eventCode);
        call.enqueue(new Callback<EventSetting>() {
            @Override
            public void onResponse(Call<EventSetting> call, Response<EventSetting> response) {
                EventSetting data = response.isSuccessful() ? response.body() : null;
                BusProvider.getInstance().post(new EventSettingResponseEvent(data, eventCode, null));
            }

            @Override
            public void onFailure(Call<EventSetting> call, Throwable t) {
                BusProvider.getInstance().post(new EventSettingResponseEvent(null, eventCode, t.getMessage() + ""));
            }
        });
    }

    /**
     * Blocking form; null for any HTTP failure. Must not run on the main thread.
     */
    public EventSetting getEventSettingWithoutAsync(final String eventCode) throws IOException {
        Response<EventSetting> response = mService.getEventSetting(eventCode).execute();
        return response.isSuccessful() ? response.body() : null;
    }

    private interface EventSettingService {

        @GET("events/{eventCode}/setting")
        Call<EventSetting> getEventSetting(@Path("eventCode") String eventCode);
    }
}
