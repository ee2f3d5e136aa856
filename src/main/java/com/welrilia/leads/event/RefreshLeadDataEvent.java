/*
 * Carries a status flag with lastPage and total counts; the constructor takes them as lastPage,
 * total, status.
 */
package com.welrilia.leads.event;

public class RefreshLeadDataEvent {

    public boolean status;
    public int lastPage;
    public int total;

    public RefreshLeadDataEvent(int lastPage, int total, boolean status) {
        this.lastPage = lastPage;
        this.total = total;
        this.status = status;
    }
}
