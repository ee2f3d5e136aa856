package com.welrilia.leads.model;

import java.util.List;

/**
 * One question of the event form. type picks the widget BaseLeadActivity builds for it; choice is
 * null for types without options.
 */
public class FormField {

    private String name;
    private String label;
    private String type;
    private List<Choice> choice;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public List<Choice> getChoice() {
        return choice;
    }
}
