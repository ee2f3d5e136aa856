/*
 * Pairs a JSONObject response with an errorMsg string; both are public, mutable and unchecked.
 */
package com.welrilia.leads.event;

import org.json.JSONObject;

public class ExportResponseEvent {
    public JSONObject response;
    public String errorMsg;

    public ExportResponseEvent(JSONObject response, String errorMsg) {
        this.response = response;
        this.errorMsg = errorMsg;
    }
}
