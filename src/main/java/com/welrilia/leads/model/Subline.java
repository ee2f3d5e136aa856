package com.welrilia.leads.model;

/**
 * Names of the two record fields a lead row shows under the name; either may stay null.
 */
public class Subline {

    private String primary;
    private String secondary;

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
}
