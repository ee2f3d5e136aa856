package com.welrilia.leads.event;

public class SaveExhibitorSettingResponseEvent {

    /**
     * Typed as Object, so any receiver has to cast it before use.
     */
    public Object saveExhibitorSettingResponse;
    public String setting;
    public String errorMsg;

    public SaveExhibitorSettingResponseEvent(Object saveExhibitorSettingResponse, String setting, String errorMsg) {
        this.saveExhibitorSettingResponse = saveExhibitorSettingResponse;
        this.setting = setting;
        this.errorMsg = errorMsg;
    }
}
