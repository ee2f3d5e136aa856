/*
 * Bundles an Authentication, a leadCode and an errorMsg string as public mutable fields, which the
 * constructor assigns as given without null checks.
 */
package com.welrilia.leads.event;

import com.welrilia.leads.model.Authentication;

public class AccessTokenResponseEvent {

    public Authentication authentication;
    public String leadCode;
    public String errorMsg;

    public AccessTokenResponseEvent(Authentication authentication, String leadCode, String errorMsg) {
        this.authentication = authentication;
        this.leadCode = leadCode;
        this.errorMsg = errorMsg;
    }
}
