/*
 * Fills the dropdown view's spinner and label fields from the inflated layout and clears them
 * again on unbind. A missing or wrongly typed view fails at construction with a message naming the
 * field.
 */
package com.welrilia.leads.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class CustomFormSpinnerView_ViewBinding<T extends CustomFormSpinnerView> implements Unbinder {
    protected T target;

    @UiThread
    public CustomFormSpinnerView_ViewBinding(T target, View source) {
        this.target = target;

        target.spinner = Utils.findRequiredViewAsType(source, R.id.form_spinner, "field 'spinner'", AppCompatSpinner.class);
        target.spinnerLabel = Utils.findRequiredViewAsType(source, R.id.spinner_label, "field 'spinnerLabel'", RobotoRegularTextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.spinner = null;
        target.spinnerLabel = null;

        this.target = null;
    }
}
