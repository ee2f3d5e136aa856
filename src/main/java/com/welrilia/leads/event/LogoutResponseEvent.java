/*
 * Carries one boolean status, set at construction but publicly mutable.
 */
package com.welrilia.leads.event;

public class LogoutResponseEvent {
    public boolean status;

    public LogoutResponseEvent(boolean status) {
        this.status = status;
    }
}
