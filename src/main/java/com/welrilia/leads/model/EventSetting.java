/*
 * Holds settings decoded from JSON, with snake_case keys bound to camelCase fields through Gson's
 * SerializedName; most members are plain getters and setters over those fields. Exactly two fields
 * start with defaults that survive a missing key. getAttendeeFieldName is the one derived view: it
 * joins the names of the visible fields with prefixed form field names into a single ordered list.
 */
package com.welrilia.leads.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventSetting {

    /**
     * Fields without SerializedName, such as id, code and form, bind to JSON keys spelled exactly
     * like the field.
     */
    private String id;
    private String code;
    @SerializedName("event_name")
    private String eventName;
    @SerializedName("exhibitor_event_id")
    private String exhibitorEventId;
    @SerializedName("exhibitor_list_id")
    private String exhibitorListId;
    @SerializedName("visitor_event_id")
    private String visitorEventId;
    @SerializedName("visitor_list_id")
    private String visitorListId;
    /**
     * Start and end dates stay raw strings; nothing here parses or compares them, so any format
     * check belongs to callers.
     */
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    /**
     * Read without a null check by getAttendeeFieldName, so it must be non-null before that method
     * runs.
     */
    @SerializedName("visible_fields")
    private List<VisibleField> visibleFields;
    /**
     * May be null; getAttendeeFieldName then adds no form entries.
     */
    private Form form;
    @SerializedName("kiosk_thank_you_msg")
    private String kioskThankYouMsg;
    /**
     * In seconds. Stays 3 when the key is absent, because Gson runs field initializers through the
     * implicit no-arg constructor. Removing that constructor path would drop the default to 0.
     */
    @SerializedName("kiosk_thank_you_timeout")
    private int kioskThankYouTimeout = 3;
    @SerializedName("kiosk_bg_image")
    private String kioskBgImage;
    @SerializedName("kiosk_error_msg")
    private String kioskErrorMsg;

    /**
     * Defaults to true for the same reason as the timeout above, but as a boxed Boolean it becomes
     * null, not true, when the key is present with a JSON null value.
     */
    @SerializedName("event_id_validation")
    private Boolean eventIdValidation = true;//true = enable, false = disable

    /**
     * Bound to the camelCase key attendeeFields, since it has no SerializedName.
     */
    private List<String> attendeeFields;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getExhibitorEventId() {
        return exhibitorEventId;
    }

    public void setExhibitorEventId(String exhibitorEventId) {
        this.exhibitorEventId = exhibitorEventId;
    }

    public String getExhibitorListId() {
        return exhibitorListId;
    }

    public void setExhibitorListId(String exhibitorListId) {
        this.exhibitorListId = exhibitorListId;
    }

    public String getVisitorEventId() {
        return visitorEventId;
    }

    public void setVisitorEventId(String visitorEventId) {
        this.visitorEventId = visitorEventId;
    }

    public String getVisitorListId() {
        return visitorListId;
    }

    public void setVisitorListId(String visitorListId) {
        this.visitorListId = visitorListId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public List<VisibleField> getVisibleFields() {
        return visibleFields;
    }

    public void setVisibleFields(List<VisibleField> visibleFields) {
        this.visibleFields = visibleFields;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public String getKioskThankYouMsg() {
        return kioskThankYouMsg;
    }

    public void setKioskThankYouMsg(String kioskThankYouMsg) {
        this.kioskThankYouMsg = kioskThankYouMsg;
    }

    public int getKioskThankYouTimeout() {
        return kioskThankYouTimeout;
    }

    public void setKioskThankYouTimeout(int kioskThankYouTimeout) {
        this.kioskThankYouTimeout = kioskThankYouTimeout;
    }

    public String getKioskBgImage() {
        return kioskBgImage;
    }

    public void setKioskBgImage(String kioskBgImage) {
        this.kioskBgImage = kioskBgImage;
    }

    public String getKioskErrorMsg() {
        return kioskErrorMsg;
    }

    public void setKioskErrorMsg(String kioskErrorMsg) {
        this.kioskErrorMsg = kioskErrorMsg;
    }

    /**
     * May return null, as noted on the field, so unboxing the result directly can throw
     * NullPointerException.
     */
    public Boolean getEventIdValidation() {
        return eventIdValidation;
    }

    public void setEventIdValidation(Boolean eventIdValidation) {
        this.eventIdValidation = eventIdValidation;
    }

    /**
     * Builds a fresh list with every visible field name in order, then every form field name with
     * the form_ prefix. For example, visible fields named first_name and email plus one form field
     * named company give [first_name, email, form_company]. A null form or null field list adds
     * nothing, but a null visibleFields throws NullPointerException at the first loop.
     */
    public List<String> getAttendeeFieldName() {
        //contains only field label for attendee info
        List<String> attendeeFields = new ArrayList<>();
        for (VisibleField visibleField: visibleFields) {
            attendeeFields.add(visibleField.getName());
        }
        if (form != null) {
            List<FormField> formFields = form.getFormFieldList();
            if (formFields != null) {
                for (FormField formField : formFields) {
                    //must add "form_" for identify normal and form fields
                    attendeeFields.add("form_" + formField.getName());
                }
            }
        }
        // Each call returns a new list, so callers may modify it without changing this setting.
        return attendeeFields;
    }

}
