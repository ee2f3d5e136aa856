/*
 * Carries an untyped response Object with a goal string and an errorMsg string; callers must cast
 * the response, since its type is not fixed here.
 */
package com.welrilia.leads.event;

public class SaveExhibitorSettingResponseEvent {

    public Object saveExhibitorSettingResponse;
    public String goal;
    public String errorMsg;

    public SaveExhibitorSettingResponseEvent(Object saveExhibitorSettingResponse, String goal, String errorMsg) {
        this.saveExhibitorSettingResponse = saveExhibitorSettingResponse;
        this.goal = goal;
        this.errorMsg = errorMsg;
    }
}
