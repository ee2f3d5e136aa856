/*
 * Declares no fields; an instance is distinguished only by its class.
 */
package com.welrilia.leads.event;

public class ExportLeadsEvent {

    public ExportLeadsEvent() {
        //empty
    }
}
