/*
 * Holds a single public boolean result, assigned once by the constructor.
 */
package com.welrilia.leads.event;

public class RefreshEventDataResponseEvent {
    public boolean result;

    public RefreshEventDataResponseEvent(boolean result) {
        this.result = result;
    }
}
