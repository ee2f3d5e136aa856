/*
 * Looks up the toolbar, lead list and no-results text in a SearchLeadActivity layout and stores
 * them in its fields; unbind sets them back to null. findRequiredViewAsType throws when an id is
 * missing or its view has another type, and the description string names the field in that
 * message. A second unbind throws because target is already null.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;

public class SearchLeadActivity_ViewBinding<T extends SearchLeadActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchLeadActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLeadList = Utils.findRequiredViewAsType(source, R.id.lead_list, "field 'mLeadList'", RecyclerView.class);
    target.mNoLeadMsg = Utils.findRequiredViewAsType(source, R.id.no_lead_msg, "field 'mNoLeadMsg'", RobotoRegularTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mLeadList = null;
    target.mNoLeadMsg = null;

    this.target = null;
  }
}
