/*
 * Holds a capture's note, rate, scan value and form data, with snake_case JSON keys for the last
 * two.
 */
package com.welrilia.leads.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Capture {

    private String note;
    @SerializedName("visitor_scan_value")
    private String visitorScanValue;
    private String rate;
    @SerializedName("form_data")
    private Object formData;

    public String getVisitorScanValue() {
        return visitorScanValue;
    }

    public void setVisitorScanValue(String visitorScanValue) {
        this.visitorScanValue = visitorScanValue;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }


    public Object getFormData() {
        return formData;
    }

    public void setFormData(Object formData) {
        this.formData = formData;
    }

    /**
     * Round-trips the JSON text through Gson, so objects become maps and numbers become Double (30
     * becomes 30.0). A null argument throws at toString, and a bare null literal selects this
     * overload.
     */
    public void setFormData(JSONObject formData) {
        Gson gson = new Gson();
        this.formData = gson.fromJson(formData.toString(), Object.class);
    }
}
