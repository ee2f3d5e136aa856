/*
 * Has no fields; an instance carries meaning only through its class.
 */
package com.welrilia.leads.event;

public class AccessForbiddenResponseEvent {

    public AccessForbiddenResponseEvent() {
        //empty
    }
}
