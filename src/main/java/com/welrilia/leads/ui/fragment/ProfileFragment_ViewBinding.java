/*
 * Attaches the fragment's views and click handlers. The constructor finds each id in the inflated
 * source view, assigns the matching fields on the target and adds debouncing click listeners that
 * forward to the fragment's handler methods. Every lookup is required, so a missing or wrongly
 * typed view fails at bind time. unbind reverses this: it nulls the fields, detaches the listeners
 * and drops the target.
 */
package com.welrilia.leads.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.RobotoLightTextView;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
  protected T target;

  /**
   * Keep the clicked views (lead goal, sync status, logout) so unbind can remove their listeners.
   */
  private View view2131230883;

  private View view2131230997;

  private View view2131230893;

  @UiThread
  public ProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mProfileContainer = Utils.findRequiredViewAsType(source, R.id.profile_container, "field 'mProfileContainer'", LinearLayout.class);
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsername'", RobotoLightTextView.class);
    target.mEventName = Utils.findRequiredViewAsType(source, R.id.event, "field 'mEventName'", RobotoLightTextView.class);
    // One lookup serves both the mLeadGoal field and its click handler.
    view = Utils.findRequiredView(source, R.id.leads_goal, "field 'mLeadGoal' and method 'onLeadsGoalClick'");
    target.mLeadGoal = Utils.castView(view, R.id.leads_goal, "field 'mLeadGoal'", RobotoLightTextView.class);
    view2131230883 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeadsGoalClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sync_status, "field 'mSyncStatus' and method 'onSyncStatusClick'");
    target.mSyncStatus = Utils.castView(view, R.id.sync_status, "field 'mSyncStatus'", RobotoRegularTextView.class);
    view2131230997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSyncStatusClick(p0);
      }
    });
    // The logout view gets a listener only, because the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.logout, "method 'onLogoutClick'");
    view2131230893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProfileContainer = null;
    target.mUsername = null;
    target.mEventName = null;
    target.mLeadGoal = null;
    target.mSyncStatus = null;

    // Clearing the listeners stops the views from keeping references to the fragment.
    view2131230883.setOnClickListener(null);
    view2131230883 = null;
    view2131230997.setOnClickListener(null);
    view2131230997 = null;
    view2131230893.setOnClickListener(null);
    view2131230893 = null;

    this.target = null;
  }
}
