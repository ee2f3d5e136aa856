/*
 * Wraps one goal string, which the accessors call the lead goal.
 */
package com.welrilia.leads.model;

public class ExhibitorSetting {
    private String goal;

    public String getLeadGoal() {
        return goal;
    }

    public void setLeadGoal(String goal) {
        this.goal = goal;
    }
}
