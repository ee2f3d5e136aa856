package com.welrilia.leads.event;

import org.json.JSONObject;

/**
 * Carries the ticket asked for, so a listener can match a reply to its request; visitor and
 * errorMsg may be null.
 */
public class GetVisitorInfoResponseEvent {

    public JSONObject visitor;
    public String ticketNo;
    public String errorMsg;

    public GetVisitorInfoResponseEvent(JSONObject visitor, String ticketNo, String errorMsg) {
        this.visitor = visitor;
        this.ticketNo = ticketNo;
        this.errorMsg = errorMsg;
    }
}
