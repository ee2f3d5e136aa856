/*
 * Fills CustomFormRadioGroupView's radio group and label fields from its inflated layout and
 * clears them on unbind.
 */
package com.welrilia.leads.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class CustomFormRadioGroupView_ViewBinding<T extends CustomFormRadioGroupView> implements
    Unbinder {
  protected T target;

  @UiThread
  public CustomFormRadioGroupView_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup throws, naming the quoted field, when the view is absent or not of the stated
    // type.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'",
        RadioGroup.class);
    target.radioGroupLabel = Utils.findRequiredViewAsType(source, R.id.radio_group_label,
        "field 'radioGroupLabel'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // A repeated unbind throws because the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.radioGroup = null;
    target.radioGroupLabel = null;

    this.target = null;
  }
}
