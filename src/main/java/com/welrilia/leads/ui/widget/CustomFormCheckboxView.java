/*
 * Builds a labelled group of checkboxes one call at a time and reports the checked values as one
 * comma-joined string. Each generateCheckbox call adds a box tagged with its value and appends the
 * value to mValue; a box that starts checked also has its value appended to the initial-state
 * buffer. getValue reads the boxes' live state in that same order, and isEdited compares it with
 * the initial state. The views are bound in initialize, so generateCheckbox and setLabel work
 * right after construction.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is widget to implementation of layout XML element to display
 * checkbox input
 */
public class CustomFormCheckboxView extends LinearLayout {

  private Context mContext;
  /**
   * Values checked at creation, each followed by a comma, e.g. "a,c,".
   */
  private StringBuilder mCurrentCheckedValue;
  /**
   * Every value in add order; getValue walks this list, so its output follows add order, not click
   * order.
   */
  private List<String> mValue = new ArrayList<>();

  @BindView(R.id.checkbox_container)
  LinearLayout checkboxContainer;

  @BindView(R.id.checkbox_label)
  RobotoRegularTextView labelView;

  public CustomFormCheckboxView(Context context) {
    super(context);
    initialize(context);
  }

  public CustomFormCheckboxView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public CustomFormCheckboxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  private void initialize(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_form_checkbox, this, true);
    ButterKnife.bind(this);
    mContext = context;
    mCurrentCheckedValue = new StringBuilder();
  }

  public void generateCheckbox(String label, String value, boolean isChecked,
      boolean isEnabled) {

    CheckBox checkBox = new CheckBox(mContext);
    checkBox.setText(label);
    // getValue() looks the checkbox up by its value
    checkBox.setTag(value);
    checkBox.setChecked(isChecked);
    checkBox.setClickable(isEnabled);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getValue();
      }
    });

    mValue.add(value);

    if (isChecked) {
      mCurrentCheckedValue.append(value).append(",");
    }

    checkboxContainer.addView(checkBox);
  }

  public void setLabel(String label) {
    labelView.setText(label);
  }

  public String getValue() {
    List<String> content = new ArrayList<>();
    for (String value : mValue) {
      CheckBox box = checkboxContainer.findViewWithTag(value);
      if (box.isChecked()) {
        content.add(value);
      }
    }
    // Nothing checked gives an empty string; with a and c checked out of a, b, c the result is
    // "a,c".
    return TextUtils.join(",", content);
  }

  public boolean isEdited() {
    String value = mCurrentCheckedValue.toString();
    // Trims the trailing comma so "a,c," matches getValue's "a,c"; both follow add order, so equal
    // sets give equal strings, while checking b as well yields "a,b,c" and returns true.
    if (value.endsWith(",")) {
      value = value.substring(0, value.length() - 1);
    }
    return !value.equals(getValue());
  }
}
