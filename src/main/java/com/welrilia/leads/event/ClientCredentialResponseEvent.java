/*
 * Bundles an Authentication, a leadCode and an errorMsg string as public mutable fields; the
 * constructor stores each argument unchanged and checks none for null.
 */
package com.welrilia.leads.event;

import com.welrilia.leads.model.Authentication;

public class ClientCredentialResponseEvent {

    public Authentication authentication;
    public String leadCode;
    public String errorMsg;

    public ClientCredentialResponseEvent(Authentication authentication, String leadCode, String errorMsg) {
        this.authentication = authentication;
        this.leadCode = leadCode;
        this.errorMsg = errorMsg;
    }
}
