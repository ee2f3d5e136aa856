/*
 * Binds the event code field and toolbar of the setting screen from the given root view into the
 * activity, and clears both fields in unbind, which throws if called a second time.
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

public class GetSettingActivity_ViewBinding<T extends GetSettingActivity> implements Unbinder {
    protected T target;

    @UiThread
    public GetSettingActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Either lookup throws if its id is absent from source or belongs to another view class.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mLeadCode = Utils.findRequiredViewAsType(source, R.id.event_id, "field 'mLeadCode'", EditText.class);
    }

    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.mLeadCode = null;

        this.target = null;
    }
}
