package com.welrilia.leads.model;

/**
 * An attendee field the event shows: name is the record key, label the text shown for it.
 */
public class VisibleField {

    private String name;
    private String label;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
