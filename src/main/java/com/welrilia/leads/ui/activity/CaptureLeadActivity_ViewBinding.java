/*
 * Connects CaptureLeadActivity's annotated fields and click methods to views found under the given
 * source view, and undoes that in unbind. The constructor looks up each view by id, requiring it
 * to exist and to be of the declared type, and stores it in the activity. Each button gets a
 * DebouncingOnClickListener, which passes a click to the activity method and ignores rapid repeat
 * clicks. The three button views are kept in fields so that unbind can remove their listeners.
 * unbind clears everything and can only run once.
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

public class CaptureLeadActivity_ViewBinding<T extends CaptureLeadActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the save button so that unbind can detach its listener.
   */
  private View view2131230943;

  /**
   * Keeps the discard button so that unbind can detach its listener.
   */
  private View view2131230831;

  /**
   * Keeps the sync button so that unbind can detach its listener.
   */
  private View view2131230996;

  @UiThread
  public CaptureLeadActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", RobotoBoldTextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", RatingBar.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'mNote'", EditText.class);
    target.mLeadInfoContainer = Utils.findRequiredViewAsType(source, R.id.lead_info_container, "field 'mLeadInfoContainer'", LinearLayout.class);
    target.mDetailInfoContainer = Utils.findRequiredViewAsType(source, R.id.detail_info_container, "field 'mDetailInfoContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'onSaveBtnClick'");
    view2131230943 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.discard_btn, "method 'onDiscardBtnClick'");
    view2131230831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscardBtnClick(p0);
      }
    });
    // onSyncBtnClick takes no parameters, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.sync_btn, "method 'onSyncBtnClick'");
    view2131230996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSyncBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mName = null;
    target.mRating = null;
    target.mAvatar = null;
    target.mNote = null;
    target.mLeadInfoContainer = null;
    target.mDetailInfoContainer = null;

    // Removing the listeners stops the buttons from calling into an activity that has been
    // unbound.
    view2131230943.setOnClickListener(null);
    view2131230943 = null;
    view2131230831.setOnClickListener(null);
    view2131230831 = null;
    view2131230996.setOnClickListener(null);
    view2131230996 = null;

    this.target = null;
  }
}
