/*
 * Fills the view fields of a LeadDetailActivity from a view tree and clears them again. The
 * constructor looks up each id in source and casts it to the field's type; ButterKnife's
 * findRequiredViewAsType throws when an id is missing or has the wrong type. unbind nulls every
 * bound field and the target, so a second call throws IllegalStateException instead of running
 * twice.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.RobotoBoldTextView;
import com.welrilia.leads.ui.widget.RobotoLightTextView;

public class LeadDetailActivity_ViewBinding<T extends LeadDetailActivity> implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public LeadDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", RobotoBoldTextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'mNote'", RobotoLightTextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", RatingBar.class);
    target.mLeadInfoContainer = Utils.findRequiredViewAsType(source, R.id.lead_info_container, "field 'mLeadInfoContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mName = null;
    target.mAvatar = null;
    target.mNote = null;
    target.mRating = null;
    target.mLeadInfoContainer = null;

    this.target = null;
  }
}
