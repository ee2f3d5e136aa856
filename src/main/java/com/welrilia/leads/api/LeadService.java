/*
 * Retrofit builds each method into an HTTP request relative to the adapter's base URL, with
 * settingId filled into the path. Nothing is sent until the caller executes or enqueues the
 * returned Call.
 */
package com.welrilia.leads.api;

import com.welrilia.leads.model.Capture;
import com.welrilia.leads.model.SaveExhibitorSettingResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Leads service calls for one event setting. Most answers stay generic (Object) because LeadManager
 * turns them into org.json objects.
 */
public interface LeadService {

    /**
     * The page and limit values go into the query string. For example, page 2 with limit 50
     * requests settings/{settingId}/captures?page=2&limit=50.
     */
    @GET("settings/{settingId}/captures")
    Call<Object> getCapture(@Path("settingId") String settingId, @Query("page") int page,
                            @Query("limit") int limit);

    @GET("settings/{settingId}/exhibitor")
    Call<Object> getExhibitorSetting(@Path("settingId") String settingId);

    @FormUrlEncoded
    @POST("settings/{settingId}/exhibitor")
    Call<SaveExhibitorSettingResponse> postExhibitorSetting(@Path("settingId") String settingId,
                                                            @Field("goal") String goal);

    @GET("settings/{settingId}/visitors/{ticket}")
    Call<Object> getVisitorInfo(@Path("settingId") String settingId, @Path("ticket") String ticket);

    /**
     * Form-encoded capture that sends the ticket under visitor_scan_value. Retrofit leaves a null
     * field out of the body.
     */
    @FormUrlEncoded
    @POST("settings/{settingId}/captures")
    Call<Object> postCapture(@Path("settingId") String settingId,
                             @Field("visitor_scan_value") String ticket,
                             @Field("data") String data, @Field("notes") String notes);

    /**
     * Same endpoint as the form overload, but the adapter's converter writes the Capture as the
     * request body, so the two overloads differ only in encoding.
     */
    @POST("settings/{settingId}/captures")
    Call<Object> postCapture(@Path("settingId") String settingId, @Body Capture capture);

    @POST("settings/{settingId}/export")
    Call<Object> postExport(@Path("settingId") String settingId);
}
