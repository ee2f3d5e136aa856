/*
 * Gson model of an event form: its title plus the questions, read from the JSON "fields" array
 * into formFieldList.
 */
package com.welrilia.leads.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Form {

    private String title;
    @SerializedName("fields")
    private List<FormField> formFieldList;

    public String getTitle() {
        return title;
    }

    public List<FormField> getFormFieldList() {
        return formFieldList;
    }
}
