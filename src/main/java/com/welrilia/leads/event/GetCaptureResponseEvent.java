package com.welrilia.leads.event;

import org.json.JSONObject;

/**
 * Pairs the capture JSON with its settingId; all three fields may be null.
 */
public class GetCaptureResponseEvent {

    public JSONObject captureResponse;
    public String settingId;
    public String errorMsg;

    public GetCaptureResponseEvent(JSONObject captureResponse, String settingId, String errorMsg) {
        this.captureResponse = captureResponse;
        this.settingId = settingId;
        this.errorMsg = errorMsg;
    }
}
