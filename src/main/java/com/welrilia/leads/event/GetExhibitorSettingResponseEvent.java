/*
 * Pairs an ExhibitorSetting with an errorMsg string as public mutable fields; the constructor
 * stores both without any null check.
 */
package com.welrilia.leads.event;

import com.welrilia.leads.model.ExhibitorSetting;

public class GetExhibitorSettingResponseEvent {
    public ExhibitorSetting exhibitorSetting;
    public String errorMsg;

    public GetExhibitorSettingResponseEvent(ExhibitorSetting exhibitorSetting, String errorMsg) {
        this.exhibitorSetting = exhibitorSetting;
        this.errorMsg = errorMsg;
    }
}
