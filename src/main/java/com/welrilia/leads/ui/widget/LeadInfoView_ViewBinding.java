/*
 * Fills the info view's label and data fields from the inflated layout and clears them on unbind.
 * A missing or wrongly typed view fails at construction with a message naming the field.
 */
package com.welrilia.leads.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class LeadInfoView_ViewBinding<T extends LeadInfoView> implements Unbinder {
    protected T target;

    @UiThread
    public LeadInfoView_ViewBinding(T target, View source) {
        this.target = target;

        target.mLabel = Utils.findRequiredViewAsType(source, R.id.info_label, "field 'mLabel'", RobotoRegularTextView.class);
        target.mData = Utils.findRequiredViewAsType(source, R.id.info_data, "field 'mData'", RobotoRegularTextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLabel = null;
        target.mData = null;

        this.target = null;
    }
}
