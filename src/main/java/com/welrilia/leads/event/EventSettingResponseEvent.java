/*
 * Pairs an EventSetting with an eventId string and an errorMsg string, all public and mutable;
 * nothing is validated on construction.
 */
package com.welrilia.leads.event;

import com.welrilia.leads.model.EventSetting;

public class EventSettingResponseEvent {

    public EventSetting eventSetting;
    public String eventId;
    public String errorMsg;

    public EventSettingResponseEvent(EventSetting eventSetting, String eventId, String errorMsg) {
        this.eventSetting = eventSetting;
        this.eventId = eventId;
        this.errorMsg = errorMsg;
    }
}
