/*
 * Pairs a User with an errorMsg string, both public fields assigned as given.
 */
package com.welrilia.leads.event;

import com.welrilia.leads.model.User;

public class UserInfoResponseEvent {

    public User user;
    public String errorMsg;

    public UserInfoResponseEvent(User user, String errorMsg) {
        this.user = user;
        this.errorMsg = errorMsg;
    }
}
