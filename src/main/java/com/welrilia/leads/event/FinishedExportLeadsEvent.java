/*
 * Holds no state; only its class sets an instance apart.
 */
package com.welrilia.leads.event;

public class FinishedExportLeadsEvent {

    public FinishedExportLeadsEvent() {
        //empty
    }
}
