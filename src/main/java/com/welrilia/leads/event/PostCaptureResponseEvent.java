/*
 * Pairs a capture JSONObject with an errorMsg string, both stored as given in public fields.
 */
package com.welrilia.leads.event;

import org.json.JSONObject;

public class PostCaptureResponseEvent {

    public JSONObject capture;
    public String errorMsg;

    public PostCaptureResponseEvent(JSONObject capture, String errorMsg) {
        this.capture = capture;
        this.errorMsg = errorMsg;
    }
}
