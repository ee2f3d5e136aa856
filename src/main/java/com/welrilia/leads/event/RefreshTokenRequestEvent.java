/*
 * Declares no state; an instance carries meaning only by its type.
 */
package com.welrilia.leads.event;

public class RefreshTokenRequestEvent {

    public RefreshTokenRequestEvent() {
        //empty
    }
}
