/*
 * Checked exception with no extra state, built with or without a message.
 */
package com.welrilia.leads.exception;

public class AccessForbiddenException extends Exception {
    public AccessForbiddenException() {
        //empty
    }

    public AccessForbiddenException(String message) {
        super(message);
    }
}
