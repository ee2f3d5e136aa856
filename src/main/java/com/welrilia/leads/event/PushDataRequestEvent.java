/*
 * Holds a sync type, SYNC_ALL (1) or SYNC_PARTIAL (2), though the constructor accepts any int.
 */
package com.welrilia.leads.event;

public class PushDataRequestEvent {
    public static final int SYNC_ALL = 1;
    public static final int SYNC_PARTIAL = 2;
    public int type;
    public PushDataRequestEvent(int type){
        this.type = type;
    }
}
