/*
 * Looks up the lead editing screen's toolbar, name, rating, avatar, note and both info containers
 * in the given root view, stores them in the activity's fields, and wires the save and cancel
 * buttons to the activity's click methods. The constructor must run on the UI thread before those
 * fields are read; unbind then clears every field and listener and may be called only once.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.RobotoBoldTextView;

public class EditLeadInfoActivity_ViewBinding<T extends EditLeadInfoActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the save button so unbind can detach its listener; the cancel field below does the
     * same for the cancel button.
     */
    private View view2131230943;

    private View view2131230790;

    @UiThread
    public EditLeadInfoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when source has no view with that id or the view is not of
        // the requested class, and the quoted text names the member in that error.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", RobotoBoldTextView.class);
        target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", RatingBar.class);
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
        target.mNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'mNote'", EditText.class);
        target.mLeadInfoContainer = Utils.findRequiredViewAsType(source, R.id.lead_info_container, "field 'mLeadInfoContainer'", LinearLayout.class);
        target.mDetailInfoContainer = Utils.findRequiredViewAsType(source, R.id.detail_info_container, "field 'mDetailInfoContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.save_btn, "method 'onSaveBtnClick'");
        view2131230943 = view;
        // The debouncing listener drops further taps until its reset runs, so a fast double tap
        // calls onSaveBtnClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSaveBtnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancelBtnClick'");
        view2131230790 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onCancelBtnClick(p0);
            }
        });
    }

    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        
        target.mToolbar = null;
        target.mName = null;
        target.mRating = null;
        target.mAvatar = null;
        target.mNote = null;
        target.mLeadInfoContainer = null;
        target.mDetailInfoContainer = null;
        // Removing the listeners matters because each one captures target, so the views would
        // otherwise keep the activity reachable.
        view2131230943.setOnClickListener(null);
        view2131230943 = null;
        view2131230790.setOnClickListener(null);
        view2131230790 = null;

        this.target = null;
    }
}
