/*
 * Callback receiving the JSON object of a lead item the user clicked.
 */
package com.welrilia.leads.ui.listener;

import org.json.JSONObject;

public interface LeadItemActionListener {
  public void onLeadItemClick(JSONObject lead);
}
