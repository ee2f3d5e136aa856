/*
 * Builds a labelled radio group one button at a time and reports the value behind the checked
 * button. Each generateRadioButtons call adds a button and maps its view id to the value in
 * radioList. A button flagged selected is also checked, and its value recorded as the starting
 * selection. getValue maps the group's checked id back through radioList, and isEdited compares
 * the result with the start.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This is widget to implementation of layout XML element to display
 * radio button input
 */
public class CustomFormRadioGroupView extends LinearLayout {

  private Context mContext;

  @BindView(R.id.radio_group_label)
  TextView radioGroupLabel;

  @BindView(R.id.radio_group)
  RadioGroup radioGroup;

  /**
   * Keyed by view id; the button shows the label, and the value is what getValue returns.
   */
  private Map<Integer, String> radioList = new HashMap<>();
  private String mCurrentSelectedValue = "";

  public CustomFormRadioGroupView(Context context) {
    super(context);
    initialize(context);
  }

  public CustomFormRadioGroupView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public CustomFormRadioGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  private void initialize(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_form_radio, this, true);
    ButterKnife.bind(this);
    mContext = context;
  }

  public void generateRadioButtons(String label, String value, boolean isSelected,
      boolean isEnabled) {
    AppCompatRadioButton radioButton = new AppCompatRadioButton(mContext);
    radioButton.setText(label);
    // The label tag is how the button is found again below, once the group has given it an id.
    radioButton.setTag(label);
    radioButton.setClickable(isEnabled);

    radioGroup.addView(radioButton);

    // RadioGroup gives an added child that has no id a generated one, so the id can only be read
    // after addView.
    int id = radioGroup.findViewWithTag(label).getId();
    radioList.put(id, value);

    if (isSelected) {
      // If several buttons are flagged selected, the last one ends up checked and becomes the
      // starting value.
      radioGroup.check(id);
      mCurrentSelectedValue = value;
    }
  }

  public void setLabel(String label) {
    radioGroupLabel.setText(label);
  }

  public String getValue() {
    int id = radioGroup.getCheckedRadioButtonId();
    // With nothing checked the group reports -1, which is not a key, so the result is null.
    return radioList.get(id);
  }

  public boolean isEdited() {
    // A group with nothing checked (value null) is untouched: a button, once checked, cannot be
    // unchecked.
    return getValue() != null && !mCurrentSelectedValue.equals(getValue());
  }
}
