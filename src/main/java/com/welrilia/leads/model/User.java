/*
 * Signed-in user held in preferences; its id, with the exhibitor event id, files unsynced records
 * in the locker table.
 */
package com.welrilia.leads.model;

public class User {

    private String id;
    private String firstname;
    private String lastname;

    public String getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }
}
