package com.welrilia.leads.model;

/**
 * An option of a form field: label is shown, value is stored.
 */
public class Choice {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
