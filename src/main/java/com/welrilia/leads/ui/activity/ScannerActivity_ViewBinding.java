/*
 * Connects the close button of a ScannerActivity to its onCloseBtnClick method and undoes that
 * link on unbind. The constructor runs on the UI thread, and unbind may be called only once.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

public class ScannerActivity_ViewBinding<T extends ScannerActivity> implements Unbinder {
  protected T target;

  private View view2131230804;

  @UiThread
  public ScannerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onCloseBtnClick'");
    view2131230804 = view;
    // The debouncing listener ignores further taps until the main thread has handled the first, so
    // a quick double tap closes only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131230804.setOnClickListener(null);
    view2131230804 = null;

    this.target = null;
  }
}
