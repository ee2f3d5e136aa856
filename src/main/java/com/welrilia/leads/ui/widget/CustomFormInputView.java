/*
 * Wraps a labelled EditText for one form field and remembers the value set through setValue, so
 * isEdited can tell whether the user changed it. Other setters change the input type or enabled
 * state, or switch the field to a multi-line paragraph look. Each of them works once the
 * constructor's initialize has inflated and bound the layout.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;

/**
 * This is widget to implementation of layout XML element to display
 * input text field
 */
public class CustomFormInputView extends LinearLayout {

  /**
   * Baseline for isEdited; it starts empty, so a field never given a value counts as edited as
   * soon as any text is typed.
   */
  private String mCurrentValue = "";

  @BindView(R.id.input_label)
  RobotoRegularTextView inputLabel;

  @BindView(R.id.form_input)
  EditText formInput;

  public CustomFormInputView(Context context) {
    super(context);
    initialize(context);
  }

  public CustomFormInputView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public CustomFormInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  private void initialize(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_form_input, this, true);
    ButterKnife.bind(this);
  }

  public void setLabel(String label) {
    inputLabel.setText(label);
  }

  public void setValue(String value) {
    mCurrentValue = value;
    formInput.setText(value);
  }

  public String getValue() {
    return formInput.getText().toString();
  }

  /**
   * Takes android.text.InputType flags, e.g. a number class for numeric fields.
   */
  public void setInputType(int inputType) {
    formInput.setInputType(inputType);
  }

  public void setEditable(boolean isEnabled) {
    // A disabled field keeps showing its text but cannot be typed into.
    formInput.setEnabled(isEnabled);
  }

  public void setParagraphStyle() {
    // First, as turning single-line off also lifts the line limit set below.
    formInput.setSingleLine(false);
    formInput.setLines(3);
    formInput.setMinLines(3);
    // With the lines fixed at three just above, this raises only the maximum, so the box starts at
    // three lines, grows up to five, then scrolls vertically.
    formInput.setMaxLines(5);
    formInput.setVerticalScrollBarEnabled(true);
    formInput.setHorizontallyScrolling(false);
    formInput.setHorizontalScrollBarEnabled(false);
  }

  public boolean isEdited() {
    // Exact string compare: typing a trailing space and deleting it again leaves the field equal
    // to the baseline, so it does not count as edited.
    return !mCurrentValue.equals(getValue());
  }
}
