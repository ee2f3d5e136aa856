/*
 * Fills CustomFormCheckboxView's ButterKnife-annotated fields from its inflated layout and clears
 * them again on unbind.
 */
package com.welrilia.leads.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class CustomFormCheckboxView_ViewBinding<T extends CustomFormCheckboxView> implements
    Unbinder {
  protected T target;

  @UiThread
  public CustomFormCheckboxView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when the view is missing or of another type.
    target.checkboxContainer =
        Utils.findRequiredViewAsType(source, R.id.checkbox_container,
            "field 'checkboxContainer'", LinearLayout.class);
    target.labelView = Utils.findRequiredViewAsType(source, R.id.checkbox_label,
        "field 'labelView'", RobotoRegularTextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.checkboxContainer = null;
    target.labelView = null;

    this.target = null;
  }
}
