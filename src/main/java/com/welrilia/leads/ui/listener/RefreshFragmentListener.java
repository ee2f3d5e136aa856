/*
 * Callback asking an implementer to refresh its fragment's content.
 */
package com.welrilia.leads.ui.listener;

public interface RefreshFragmentListener {
  public void onRefreshFragment();
}
