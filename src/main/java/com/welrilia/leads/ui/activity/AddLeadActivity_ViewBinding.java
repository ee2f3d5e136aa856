/*
 * Binds AddLeadActivity's toolbar and lead-id field from a view tree into the target's fields when
 * constructed; unbind nulls both fields and drops the target reference.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class AddLeadActivity_ViewBinding<T extends AddLeadActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AddLeadActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLeadId = Utils.findRequiredViewAsType(source, R.id.lead_id, "field 'mLeadId'", AppCompatEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mLeadId = null;

    this.target = null;
  }
}
