/*
 * Binds the lead list fragment's RecyclerView and empty-list message, and routes search button
 * taps to onSearchFabClick with the tapped view. unbind clears these and throws if called a second
 * time.
 */
package com.welrilia.leads.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;

public class LeadListFragment_ViewBinding<T extends LeadListFragment> implements Unbinder {
  protected T target;

  private View searchFabView;

  @UiThread
  public LeadListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mLeadList = Utils.findRequiredViewAsType(source, R.id.lead_list, "field 'mLeadList'", RecyclerView.class);
    target.mNoLeadMsg = Utils.findRequiredViewAsType(source, R.id.no_lead_msg, "field 'mNoLeadMsg'", RobotoRegularTextView.class);
    // The search button has no field on the fragment. Only its view is kept here, so unbind can
    // detach the debouncing listener.
    view = Utils.findRequiredView(source, R.id.search_fab, "method 'onSearchFabClick'");
    searchFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchFabClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLeadList = null;
    target.mNoLeadMsg = null;

    searchFabView.setOnClickListener(null);
    searchFabView = null;

    this.target = null;
  }
}
