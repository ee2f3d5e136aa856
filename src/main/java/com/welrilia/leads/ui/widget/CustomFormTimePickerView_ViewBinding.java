/*
 * Binds the time field's label, time text and button from the inflated layout, and routes button
 * clicks to onTimepickerBtnClick. unbind clears the fields and removes the click listener. A
 * missing or wrongly typed view fails at construction with a message naming the field.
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

public class CustomFormTimePickerView_ViewBinding<T extends CustomFormTimePickerView> implements Unbinder {
    protected T target;

    /**
     * Kept separately so that unbind can still reach the button to detach its listener after the
     * target's fields are nulled.
     */
    private View timePickerBtnView;

    @UiThread
    public CustomFormTimePickerView_ViewBinding(final T target, View source) {
        this.target = target;

        target.timePickerLabel = Utils.findRequiredViewAsType(source, R.id.timepicker_label, "field 'timePickerLabel'", RobotoRegularTextView.class);
        target.formTimePicker = Utils.findRequiredViewAsType(source, R.id.form_timepicker, "field 'formTimePicker'", RobotoRegularTextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.timepicker_btn, "field 'timePickerBtn' and method 'onTimepickerBtnClick'");
        target.timePickerBtn = Utils.castView(view, R.id.timepicker_btn, "field 'timePickerBtn'", AppCompatButton.class);
        timePickerBtnView = view;
        // DebouncingOnClickListener makes rapid repeat taps fire the handler once, so a quick
        // double press does not open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTimepickerBtnClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.timePickerLabel = null;
        target.formTimePicker = null;
        target.timePickerBtn = null;

        // Removing the listener drops its reference to the target, so the button no longer calls
        // into an unbound view.
        timePickerBtnView.setOnClickListener(null);
        timePickerBtnView = null;

        this.target = null;
    }
}
