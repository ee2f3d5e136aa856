package com.welrilia.leads.event;

import org.json.JSONObject;

/**
 * Pairs the capture JSON with its leadId; all three fields may be null.
 */
public class GetCaptureResponseEvent {

    public JSONObject captureResponse;
    public String leadId;
    public String errorMsg;

    public GetCaptureResponseEvent(JSONObject captureResponse, String leadId, String errorMsg) {
        this.captureResponse = captureResponse;
        this.leadId = leadId;
        this.errorMsg = errorMsg;
    }
}
