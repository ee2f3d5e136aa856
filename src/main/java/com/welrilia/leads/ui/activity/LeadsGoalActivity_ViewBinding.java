/*
 * Fills the toolbar and goal field of a LeadsGoalActivity from a view tree and clears them.
 * findRequiredViewAsType throws when an id is missing or has the wrong type. unbind nulls both
 * fields and the target, so calling it a second time throws IllegalStateException.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class LeadsGoalActivity_ViewBinding<T extends LeadsGoalActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LeadsGoalActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLeadsGoal = Utils.findRequiredViewAsType(source, R.id.leads_goal, "field 'mLeadsGoal'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mLeadsGoal = null;

    this.target = null;
  }
}
