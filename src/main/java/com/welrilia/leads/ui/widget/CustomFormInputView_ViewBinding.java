/*
 * Looks up CustomFormInputView's label and EditText in its inflated layout, assigns them to the
 * bound fields, and clears them on unbind.
 */
package com.welrilia.leads.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class CustomFormInputView_ViewBinding<T extends CustomFormInputView> implements Unbinder {
  protected T target;

  @UiThread
  public CustomFormInputView_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view or one of the wrong type throws, naming the quoted field.
    target.inputLabel = Utils.findRequiredViewAsType(source, R.id.input_label, "field 'inputLabel'",
        RobotoRegularTextView.class);
    target.formInput = Utils.findRequiredViewAsType(source, R.id.form_input, "field 'formInput'",
        EditText.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inputLabel = null;
    target.formInput = null;

    this.target = null;
  }
}
