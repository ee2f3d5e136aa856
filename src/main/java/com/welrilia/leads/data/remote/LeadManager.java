/*
 * Wraps the remote lead API for captures, exhibitor goal settings, visitor lookup and export. Most
 * calls come in an asynchronous form that reports through the shared event bus, and several also
 * have a blocking form that returns a value or throws. Every asynchronous callback posts exactly
 * one event: a result event with data, a result event with null data, or an
 * AccessForbiddenResponseEvent when the server answers 401 or 403. Untyped response bodies are
 * re-serialised with Gson and parsed again as org.json objects, so listeners and callers receive a
 * JSONObject.
 */
package com.welrilia.leads.data.remote;

import com.welrilia.leads.api.LeadService;
import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.ExportResponseEvent;
import com.welrilia.leads.event.GetCaptureResponseEvent;
import com.welrilia.leads.event.GetExhibitorSettingResponseEvent;
import com.welrilia.leads.event.GetVisitorInfoResponseEvent;
import com.welrilia.leads.event.PostCaptureResponseEvent;
import com.welrilia.leads.event.SaveExhibitorSettingResponseEvent;
import com.welrilia.leads.exception.AccessForbiddenException;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.Capture;
import com.welrilia.leads.model.ExhibitorSetting;
import com.welrilia.leads.model.SaveExhibitorSettingResponse;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.provider.NetworkProvider;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one LeadService bound to a single authentication token for the manager's whole lifetime;
 * using a different token means building a new LeadManager.
 */
public class LeadManager {

    /**
     * 401 and 403 are handled the same way by every call: asynchronous callbacks post
     * AccessForbiddenResponseEvent and blocking calls throw AccessForbiddenException.
     */
    private static final int ACCESS_FORBIDDEN_CODE = 403;
    private static final int UNAUTHORIZED_CODE = 401;
    /**
     * Page size sent by getCapture; getCaptureWithoutAsync sends LIMIT (1000) instead.
     */
    private static final int ASYNC_LIMIT = 300;
    public final static int LIMIT = 1000;
    private LeadService mLeadService;

    /**
     * Token type, token and base URL are read once here; a null authentication throws
     * NullPointerException before any service exists.
     */
    public LeadManager(Authentication authentication) {
        mLeadService = NetworkProvider.getRestAdapter(
                authentication.getTokenType(),
                authentication.getAccessToken(),
                NetworkProvider.getServiceBaseUrl()
        ).create(LeadService.class);
    }

    /**
     * Fetches one page of up to 300 captures and returns at once; the GetCaptureResponseEvent
     * carries settingId so a listener can match the reply to the setting it asked about.
     */
    public void getCapture(final String settingId, final int page) {
        Call<Object> call = mLeadService.getCapture(settingId, page, ASYNC_LIMIT);
        // The callback runs after this method has returned, which is why the parameters are final
        // and captured for use in every event.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {

                    // The body is untyped, so Gson turns it back into JSON text for org.json to
                    // parse; a null body becomes the text null, which JSONObject rejects, landing
                    // in the catch below.
                    Object data = response.body();
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        GetCaptureResponseEvent event = new GetCaptureResponseEvent(jsonObject, settingId, null);
                        BusProvider.getInstance().post(event);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        GetCaptureResponseEvent event = new GetCaptureResponseEvent(null, settingId, null);
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    // On 401 or 403 only the forbidden event is posted, so listeners waiting for
                    // this capture page receive no GetCaptureResponseEvent at all.
                    if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                        AccessForbiddenResponseEvent event = new AccessForbiddenResponseEvent();
                        BusProvider.getInstance().post(event);

                    } else {
                        GetCaptureResponseEvent event = new GetCaptureResponseEvent(null, settingId, null);
                        BusProvider.getInstance().post(event);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Appending an empty string keeps the error non-null: a throwable without a
                // message yields the text null, so a non-null error always marks a transport
                // failure here.
                GetCaptureResponseEvent event = new GetCaptureResponseEvent(null, settingId, t.getMessage() + "");
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * Blocking fetch of up to 1000 captures per page; it returns the parsed page on any 2xx,
     * throws AccessForbiddenException on 401 or 403, and returns null for every other status.
     */
    public JSONObject getCaptureWithoutAsync(final String settingId, final int page) throws IOException, JSONException, AccessForbiddenException {
        Call<Object> call = mLeadService.getCapture(settingId, page, LIMIT);
        // execute blocks the calling thread and throws IOException on a network failure instead of
        // posting an event.
        Response<Object> response = call.execute();
        if (response.isSuccessful()) {
            Object data = response.body();
            Gson gson = new Gson();
            String json = gson.toJson(data);
            // A 2xx with a null body or a body that is not a JSON object throws JSONException to
            // the caller rather than returning null.
            return new JSONObject(json);
        } else {
            if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                throw new AccessForbiddenException();
            }
        }
        return null;
    }

    /**
     * Loads the setting and posts GetExhibitorSettingResponseEvent holding a new ExhibitorSetting
     * filled only with the goal value.
     */
    public void getExhibitorSetting(final String settingId) {
        Call<Object> call = mLeadService.getExhibitorSetting(settingId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Object data = response.body();
                    Gson gson = new Gson();
                    String json = gson.toJson(data);

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        ExhibitorSetting exhibitorSetting = new ExhibitorSetting();
                        // getString throws when goal is absent, so a reply without goal posts the
                        // empty event from the catch block.
                        exhibitorSetting.setLeadGoal(jsonObject.getString("goal"));

                        GetExhibitorSettingResponseEvent event = new GetExhibitorSettingResponseEvent(exhibitorSetting, null);
                        BusProvider.getInstance().post(event);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        GetExhibitorSettingResponseEvent event = new GetExhibitorSettingResponseEvent(null, null);
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                        AccessForbiddenResponseEvent event = new AccessForbiddenResponseEvent();
                        BusProvider.getInstance().post(event);

                    } else {
                        GetExhibitorSettingResponseEvent event = new GetExhibitorSettingResponseEvent(null, null);
                        BusProvider.getInstance().post(event);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // The error text is non-null here, which separates a transport failure from the
                // null-error events above.
                GetExhibitorSettingResponseEvent event = new GetExhibitorSettingResponseEvent(null, t.getMessage() + "");
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * Blocking counterpart of getExhibitorSetting: it returns the setting on 2xx, throws
     * AccessForbiddenException on 401 or 403, returns null for other statuses, and lets
     * JSONException escape when goal is missing.
     */
    public ExhibitorSetting getExhibitorSettingWithoutAsync(final String settingId) throws IOException, JSONException, AccessForbiddenException {

        Call<Object> call = mLeadService.getExhibitorSetting(settingId);
        Response<Object> response = call.execute();

        if (response.isSuccessful()) {
            Object data = response.body();
            Gson gson = new Gson();
            String json = gson.toJson(data);

            JSONObject jsonObject = new JSONObject(json);
            ExhibitorSetting exhibitorSetting = new ExhibitorSetting();
            exhibitorSetting.setLeadGoal(jsonObject.getString("goal"));
            return exhibitorSetting;

        } else {
            if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                throw new AccessForbiddenException();
            }
        }
        return null;
    }

    /**
     * Saves a new goal for the setting; every event except the forbidden one carries goal back to
     * the listener. The body is already typed, so no JSON conversion happens here.
     */
    public void postExhibitorSetting(final String settingId, final String goal) {
        Call<SaveExhibitorSettingResponse> call = mLeadService.postExhibitorSetting(settingId, goal);
        call.enqueue(new Callback<SaveExhibitorSettingResponse>() {
            @Override
            public void onResponse(Call<SaveExhibitorSettingResponse> call, Response<SaveExhibitorSettingResponse> response) {
                if (response.isSuccessful()) {
                    // A 2xx with an empty body still posts, with null data and a null error.
                    SaveExhibitorSettingResponse data = response.body();
                    SaveExhibitorSettingResponseEvent event = new SaveExhibitorSettingResponseEvent(data, goal, null);
                    BusProvider.getInstance().post(event);


                } else {
                    if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                        AccessForbiddenResponseEvent event = new AccessForbiddenResponseEvent();
                        BusProvider.getInstance().post(event);

                    } else {
                        SaveExhibitorSettingResponseEvent event = new SaveExhibitorSettingResponseEvent(null, goal, null);
                        BusProvider.getInstance().post(event);

                    }
                }
            }

            @Override
            public void onFailure(Call<SaveExhibitorSettingResponse> call, Throwable t) {
                SaveExhibitorSettingResponseEvent event = new SaveExhibitorSettingResponseEvent(null, goal, t.getMessage() + "");
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * The auth codes are checked before success, so 401 and 403 throw; any other non-2xx returns
     * false, and the response body is never read.
     */
    public boolean postLeadGoalWithoutAsync(final String settingId, final String goal) throws JSONException, IOException, AccessForbiddenException {
        Call<SaveExhibitorSettingResponse> call = mLeadService.postExhibitorSetting(settingId, goal);
        Response<SaveExhibitorSettingResponse> response = call.execute();

        if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
            throw new AccessForbiddenException();
        }
        return response.isSuccessful();
    }

    /**
     * Looks up a visitor by ticket and posts GetVisitorInfoResponseEvent carrying that ticket, so
     * replies to several lookups can be told apart.
     */
    public void getVisitorInfo(final String settingId, final String ticket) {
        Call<Object> call = mLeadService.getVisitorInfo(settingId, ticket);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only status 200 counts as success here, while the other calls accept any 2xx; a
                // 201 or 204 goes to the else branch and posts an event with null data.
                if (response.code() == 200) {

                    Object data = response.body();
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        GetVisitorInfoResponseEvent event = new GetVisitorInfoResponseEvent(jsonObject, ticket, null);
                        BusProvider.getInstance().post(event);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        GetVisitorInfoResponseEvent event = new GetVisitorInfoResponseEvent(null, ticket, null);
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                        AccessForbiddenResponseEvent event = new AccessForbiddenResponseEvent();
                        BusProvider.getInstance().post(event);

                    } else {
                        GetVisitorInfoResponseEvent event = new GetVisitorInfoResponseEvent(null, ticket, null);
                        BusProvider.getInstance().post(event);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Same non-null error convention as the other failure callbacks: a throwable
                // without a message still yields a non-empty text.
                GetVisitorInfoResponseEvent event = new GetVisitorInfoResponseEvent(null, ticket, t.getMessage() + "");
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * Submits a capture built from ticket, data and notes and posts PostCaptureResponseEvent,
     * which carries no request value.
     */
    public void postCapture(final String settingId, final String ticket, final String data, final String notes) {
        Call<Object> call = mLeadService.postCapture(settingId, ticket, data, notes);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Object result = response.body();
                    Gson gson = new Gson();
                    String json = gson.toJson(result);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        PostCaptureResponseEvent event = new PostCaptureResponseEvent(jsonObject, null);
                        BusProvider.getInstance().post(event);

                    } catch (JSONException e) {
                        PostCaptureResponseEvent event = new PostCaptureResponseEvent(null, e.getMessage() + "");
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                        AccessForbiddenResponseEvent event = new AccessForbiddenResponseEvent();
                        BusProvider.getInstance().post(event);

                    } else {
                        // A non-auth HTTP error posts null data with a null error, the only shape
                        // that marks a plain server rejection.
                        PostCaptureResponseEvent event = new PostCaptureResponseEvent(null, null);
                        BusProvider.getInstance().post(event);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                PostCaptureResponseEvent event = new PostCaptureResponseEvent(null, t.getMessage() + "");
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * Same flow and events as the field-based postCapture, but sends a whole Capture object.
     */
    public void postCapture(final String settingId, final Capture capture) {
        Call<Object> call = mLeadService.postCapture(settingId, capture);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Object result = response.body();
                    Gson gson = new Gson();
                    String json = gson.toJson(result);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        PostCaptureResponseEvent event = new PostCaptureResponseEvent(jsonObject, null);
                        BusProvider.getInstance().post(event);

                    } catch (JSONException e) {
                        PostCaptureResponseEvent event = new PostCaptureResponseEvent(null, e.getMessage() + "");
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                        AccessForbiddenResponseEvent event = new AccessForbiddenResponseEvent();
                        BusProvider.getInstance().post(event);

                    } else {
                        PostCaptureResponseEvent event = new PostCaptureResponseEvent(null, null);
                        BusProvider.getInstance().post(event);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                PostCaptureResponseEvent event = new PostCaptureResponseEvent(null, t.getMessage() + "");
                BusProvider.getInstance().post(event);
            }
        });
    }


    /**
     * Blocking field-based submit: it returns the parsed reply on 2xx, throws on 401 or 403,
     * returns null for other statuses, and throws JSONException for a null or non-object body.
     */
    public JSONObject postCaptureWithoutAsync(final String settingId, final String ticket, final String data, final String notes) throws IOException, JSONException, AccessForbiddenException {
        Call<Object> call = mLeadService.postCapture(settingId, ticket, data, notes);
        Response<Object> response = call.execute();

        if (response.isSuccessful()) {
            Object result = response.body();
            Gson gson = new Gson();
            String json = gson.toJson(result);
            return new JSONObject(json);
        } else {
            if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                throw new AccessForbiddenException();
            }
        }
        return null;
    }

    /**
     * Blocking Capture-object submit with the same return and throw rules as the field-based
     * overload above.
     */
    public JSONObject postCaptureWithoutAsync(final String settingId, final Capture capture) throws IOException, JSONException, AccessForbiddenException {
        Call<Object> call = mLeadService.postCapture(settingId, capture);
        Response<Object> response = call.execute();

        if (response.isSuccessful()) {
            Object result = response.body();
            Gson gson = new Gson();
            String json = gson.toJson(result);
            return new JSONObject(json);
        } else {
            if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                throw new AccessForbiddenException();
            }
        }
        return null;
    }


    /**
     * Requests an export for the setting and posts ExportResponseEvent; its result handling
     * matches postCapture, including the parse error message in the event.
     */
    public void postExportCapture(final String settingId) {
        Call<Object> call = mLeadService.postExport(settingId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Object result = response.body();
                    Gson gson = new Gson();
                    String json = gson.toJson(result);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        ExportResponseEvent event = new ExportResponseEvent(jsonObject, null);
                        BusProvider.getInstance().post(event);


                    } catch (JSONException e) {
                        ExportResponseEvent event = new ExportResponseEvent(null, e.getMessage() + "");
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    if (response.code() == ACCESS_FORBIDDEN_CODE || response.code() == UNAUTHORIZED_CODE) {
                        AccessForbiddenResponseEvent event = new AccessForbiddenResponseEvent();
                        BusProvider.getInstance().post(event);

                    } else {
                        ExportResponseEvent event = new ExportResponseEvent(null, null);
                        BusProvider.getInstance().post(event);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // The error text is non-null here, which separates a transport failure from the
                // null-error event for a non-auth HTTP error.
                ExportResponseEvent event = new ExportResponseEvent(null, t.getMessage() + "");
                BusProvider.getInstance().post(event);
            }
        });
    }

    private String getLeadGoal(JSONArray list) throws JSONException {
        String result = "0";
        for (int i = 0, size = list.length(); i < size; i++) {
            JSONObject obj = list.getJSONObject(i);
            if (obj.getString("key").equals("goal")) {
                result = obj.getString("value");
            }
        }
        return result;
    }

}
