package com.welrilia.leads.model;

/**
 * Body answered for a saved goal. Callers only test it for null, so no accessor is needed.
 */
public class SaveExhibitorSettingResponse {

    private String goal;
}
