/*
 * Holds a list of ExhibitorSetting; the getter returns the stored reference itself, which stays
 * null until set or mapped.
 */
package com.welrilia.leads.model;

import java.util.List;

public class ExhibitorSettingResponse {
    private List<ExhibitorSetting> exhibitorSettings;

    public List<ExhibitorSetting> getExhibitorSettings() {
        return exhibitorSettings;
    }

    public void setExhibitorSettings(List<ExhibitorSetting> exhibitorSettings) {
        this.exhibitorSettings = exhibitorSettings;
    }
}
