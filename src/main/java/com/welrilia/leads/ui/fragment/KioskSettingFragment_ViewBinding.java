/*
 * Wires the kiosk settings fragment's views into its fields and routes three button taps to its
 * handler methods, using ButterKnife lookups. unbind undoes all of this. The constructor needs the
 * inflated layout that holds these ids. unbind works once: a second call finds target already null
 * and throws. Each button's view is kept in a field here so unbind can detach its listener.
 */
package com.welrilia.leads.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;

public class KioskSettingFragment_ViewBinding<T extends KioskSettingFragment> implements Unbinder {
  /**
   * Kept so unbind can clear the fragment's fields. A null value marks the binding as spent.
   */
  protected T target;

  private View saveSettingButtonView;

  private View colorPickerButtonView;

  private View enterKioskModeButtonView;

  @UiThread
  public KioskSettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws IllegalStateException naming the quoted field when source lacks the
    // id or the view has another class. A layout change therefore fails at bind time, not on first
    // use.
    target.mFieldSpinner = Utils.findRequiredViewAsType(source, R.id.field_spinner, "field 'mFieldSpinner'", AppCompatSpinner.class);
    target.mOptionSpinner = Utils.findRequiredViewAsType(source, R.id.option_spinner, "field 'mOptionSpinner'", AppCompatSpinner.class);
    target.mFieldSpinnerLabel = Utils.findRequiredViewAsType(source, R.id.field_spinner_label, "field 'mFieldSpinnerLabel'", RobotoRegularTextView.class);
    target.mOptionSpinnerLabel = Utils.findRequiredViewAsType(source, R.id.option_spinner_label, "field 'mOptionSpinnerLabel'", RobotoRegularTextView.class);
    target.mAdditionalInfoSwitch = Utils.findRequiredViewAsType(source, R.id.additional_info_switch, "field 'mAdditionalInfoSwitch'", SwitchCompat.class);
    target.mShowOptionLabel = Utils.findRequiredViewAsType(source, R.id.show_option_label, "field 'mShowOptionLabel'", AppCompatCheckBox.class);
    // This view serves both a field and a click handler, so it is found once and then cast. The
    // quoted text names both for the error message.
    view = Utils.findRequiredView(source, R.id.save_setting_button, "field 'mSaveSettingBtn' and method 'onSaveSettingButtonClick'");
    target.mSaveSettingBtn = Utils.castView(view, R.id.save_setting_button, "field 'mSaveSettingBtn'", Button.class);
    saveSettingButtonView = view;
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveSettingButtonClick();
      }
    });
    target.mOptionLabelColorLabel = Utils.findRequiredViewAsType(source, R.id.option_label_color_label, "field 'mOptionLabelColorLabel'", RobotoRegularTextView.class);
    target.mOptionLabelColor = Utils.findRequiredViewAsType(source, R.id.option_label_color, "field 'mOptionLabelColor'", EditText.class);
    view = Utils.findRequiredView(source, R.id.color_picker_button, "field 'mColorPickerButton' and method 'onColorPickerButton'");
    target.mColorPickerButton = Utils.castView(view, R.id.color_picker_button, "field 'mColorPickerButton'", Button.class);
    colorPickerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorPickerButton();
      }
    });
    // This button has a handler but no field on the fragment, so nothing is cast here or cleared
    // on the target for it.
    view = Utils.findRequiredView(source, R.id.enter_kiosk_mode_button, "method 'onEnterKioskModeButton'");
    enterKioskModeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterKioskModeButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFieldSpinner = null;
    target.mOptionSpinner = null;
    target.mFieldSpinnerLabel = null;
    target.mOptionSpinnerLabel = null;
    target.mAdditionalInfoSwitch = null;
    target.mShowOptionLabel = null;
    target.mSaveSettingBtn = null;
    target.mOptionLabelColorLabel = null;
    target.mOptionLabelColor = null;
    target.mColorPickerButton = null;

    // Listeners are detached before the views are dropped, so a late tap cannot call into a
    // fragment whose views are gone.
    saveSettingButtonView.setOnClickListener(null);
    saveSettingButtonView = null;
    colorPickerButtonView.setOnClickListener(null);
    colorPickerButtonView = null;
    enterKioskModeButtonView.setOnClickListener(null);
    enterKioskModeButtonView = null;

    this.target = null;
  }
}
