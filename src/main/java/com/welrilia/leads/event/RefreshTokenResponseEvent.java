/*
 * Pairs an Authentication with an error string; unlike its sibling events, the message field is
 * named error, not errorMsg.
 */
package com.welrilia.leads.event;

import com.welrilia.leads.model.Authentication;

public class RefreshTokenResponseEvent {

    public Authentication authentication;
    public String error;

    public RefreshTokenResponseEvent(Authentication authentication, String error) {
        this.authentication = authentication;
        this.error = error;
    }
}
