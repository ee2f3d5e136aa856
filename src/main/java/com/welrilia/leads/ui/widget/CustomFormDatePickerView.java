/*
 * Shows a labelled date as DD-MM-YYYY text, with a button that opens a material DatePickerDialog
 * seeded from that text. onDateSet writes the chosen date back as text, setValue records the
 * starting value, and isEdited compares the current text with that start. The dialog is shown
 * through the context's fragment manager, so the view must be created with a BaseLeadActivity
 * context.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrilia.leads.R;
import com.welrilia.leads.ui.activity.BaseLeadActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class CustomFormDatePickerView extends RelativeLayout
    implements DatePickerDialog.OnDateSetListener {

  private Context mContext;
  /**
   * Baseline for isEdited; stays empty until setValue is called.
   */
  private String mCurrentValue = "";

  @BindView(R.id.datepicker_label)
  RobotoRegularTextView datePickerLabel;

  @BindView(R.id.form_datepicker)
  RobotoRegularTextView formDatePicker;

  @BindView(R.id.datepicker_btn)
  AppCompatButton datePickerBtn;

  public CustomFormDatePickerView(Context context) {
    super(context);
    initialize(context);
  }

  public CustomFormDatePickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public CustomFormDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  private void initialize(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_form_datepicker, this, true);
    ButterKnife.bind(this);
    mContext = context;
  }

  @OnClick(R.id.datepicker_btn)
  public void onDatePickerBtnClick() {
    Calendar calendar = Calendar.getInstance();

    String currentDate = formDatePicker.getText().toString();
    // Text with exactly three dash-separated parts is read as day, month, year; anything else,
    // including empty text, which splits into one part, seeds the dialog with today's date.
    String[] dateComponent = currentDate.split("-");

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    if (dateComponent.length == 3) {
      year = Integer.parseInt(dateComponent[2]);
      // Calendar months start at zero, so a month part of 3 becomes 2.
      month = Integer.parseInt(dateComponent[1]) - 1;
      day = Integer.parseInt(dateComponent[0]);
    }

    DatePickerDialog datePickerDialog =
        DatePickerDialog.newInstance(this,
            year,
            month,
            day);
    datePickerDialog.show(((BaseLeadActivity) mContext).getFragmentManager(), "Datepickerdialog");
  }

  public void setLabel(String text) {
    datePickerLabel.setText(text);
  }

  public void setValue(String value) {
    mCurrentValue = value;
    formDatePicker.setText(value);
  }

  public String getValue() {
    return formDatePicker.getText().toString();
  }

  public void setEditable(boolean isEnabled) {
    // Hiding the button leaves no way to open the dialog, so the shown date cannot be changed from
    // this view.
    datePickerBtn.setVisibility(isEnabled ? VISIBLE : GONE);
  }

  /**
   * Format date as
   * DD-MM-YYYY
   */
  @Override
  public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear,
      int dayOfMonth) {
    StringBuilder formattedDate = new StringBuilder();
    if (dayOfMonth < 10) {
      formattedDate.append(0);
    }
    formattedDate.append(dayOfMonth).append("-");
    // The dialog's month is zero-based; e.g. day 5 with month index 2 gives "05-03-" before the
    // year, which is appended unpadded.
    monthOfYear++;
    if (monthOfYear < 10) {
      formattedDate.append(0);
    }

    formattedDate.append(monthOfYear).append("-").append(year);

    // Only the text changes, so mCurrentValue still holds the baseline for isEdited.
    formDatePicker.setText(formattedDate.toString());
  }

  public boolean isEdited() {
    return !mCurrentValue.equals(getValue());
  }
}
