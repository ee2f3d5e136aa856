/*
 * Carries one boolean result in a public field set by the constructor.
 */
package com.welrilia.leads.event;

public class PushDataResponseEvent {

    public boolean result;

    public PushDataResponseEvent(boolean result) {
        this.result = result;
    }
}
