/*
 * Wires CustomFormDatePickerView to its layout: fills the two text fields and the button, and
 * routes button clicks to onDatePickerBtnClick. unbind clears the fields, removes the click
 * listener and drops the target; calling it a second time throws.
 */
package com.welrilia.leads.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class CustomFormDatePickerView_ViewBinding<T extends CustomFormDatePickerView> implements
    Unbinder {
  protected T target;

  private View datePickerBtnView;

  @UiThread
  public CustomFormDatePickerView_ViewBinding(final T target, View source) {
    this.target = target;

    target.datePickerLabel = Utils.findRequiredViewAsType(source, R.id.datepicker_label,
        "field 'datePickerLabel'", RobotoRegularTextView.class);
    target.formDatePicker = Utils.findRequiredViewAsType(source, R.id.form_datepicker,
        "field 'formDatePicker'", RobotoRegularTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.datepicker_btn,
        "field 'datePickerBtn' and method 'onDatePickerBtnClick'");
    target.datePickerBtn =
        Utils.castView(view, R.id.datepicker_btn, "field 'datePickerBtn'", AppCompatButton.class);
    // The button view is kept so unbind can remove its listener, which otherwise would go on
    // holding the target.
    datePickerBtnView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View clickedView) {
            target.onDatePickerBtnClick();
          }
        });
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.datePickerLabel = null;
    target.formDatePicker = null;
    target.datePickerBtn = null;

    datePickerBtnView.setOnClickListener(null);
    datePickerBtnView = null;

    this.target = null;
  }
}
