/*
 * Has no fields or methods beyond its empty constructor.
 */
package com.welrilia.leads.event;

public class RefreshHomeScreenDataEvent {

    public RefreshHomeScreenDataEvent() {
        //empty
    }
}
