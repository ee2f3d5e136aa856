/*
 * Binds LoginActivity's progress bar and WebView fields to views found under the given source
 * view, then unbind nulls them so the activity holds no views afterwards; unbind may run only
 * once.
 */
package com.welrilia.leads.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrilia.leads.R;

/**
 * ButterKnife view binding for LoginActivity: the progress bar and the sign-in WebView.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing from source; the quoted text names the field in that error.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mLoginWebView = Utils.findRequiredViewAsType(source, R.id.login_container, "field 'mLoginWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind stops here, because the first unbind cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgressBar = null;
    target.mLoginWebView = null;

    this.target = null;
  }
}
