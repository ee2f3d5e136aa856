/*
 * Binds the scanner, the multi-touch overlay, the option label and the backdrop image of the kiosk
 * screen from the given root view into the activity, and in unbind sets all four fields and its
 * own target to null. The constructor must run on the UI thread, lookups throw when an id is
 * missing or has another class, and a second unbind throws.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.KioskScannerView;
import com.welrilia.leads.ui.widget.MultiTouchEventView;

public class KioskActivity_ViewBinding<T extends KioskActivity> implements Unbinder {
    protected T target;

    @UiThread
    public KioskActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mScannerView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field 'mScannerView'", KioskScannerView.class);
        target.mMultiTouchEventView = Utils.findRequiredViewAsType(source, R.id.multitouch_view, "field 'mMultiTouchEventView'", MultiTouchEventView.class);
        target.mOptionLabel = Utils.findRequiredViewAsType(source, R.id.option_label, "field 'mOptionLabel'", TextView.class);
        target.mKioskBackdrop = Utils.findRequiredViewAsType(source, R.id.kiosk_backdrop, "field 'mKioskBackdrop'", ImageView.class);
    }

    @CallSuper
    public void unbind() {
        T target = this.target;
        // A cleared target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mScannerView = null;
        target.mMultiTouchEventView = null;
        target.mOptionLabel = null;
        target.mKioskBackdrop = null;

        this.target = null;
    }
}
