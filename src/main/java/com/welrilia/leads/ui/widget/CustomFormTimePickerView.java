/*
 * A labelled time field for forms. setValue shows a starting time and remembers it. The button
 * opens a 24-hour TimePickerDialog seeded with the shown time, or with the current time when no
 * time is shown. onTimeSet writes the pick back as zero-padded HH:mm text, which getValue reads
 * and isEdited compares with the remembered value. The constructor's context must be a
 * BaseLeadActivity, because the dialog is shown through its fragment manager.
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
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class CustomFormTimePickerView extends RelativeLayout
        implements TimePickerDialog.OnTimeSetListener {

    private Context mContext;
    /**
     * Empty until setValue runs, so isEdited reports true as soon as any time is shown.
     */
    private String mCurrentValue = "";

    @BindView(R.id.timepicker_label)
    RobotoRegularTextView timePickerLabel;

    @BindView(R.id.form_timepicker)
    RobotoRegularTextView formTimePicker;

    @BindView(R.id.timepicker_btn)
    AppCompatButton timePickerBtn;

    public CustomFormTimePickerView(Context context) {
        super(context);
        initialize(context);
    }

    public CustomFormTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CustomFormTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_form_timepicker, this, true);
        ButterKnife.bind(this);

        mContext = context;
    }

    @OnClick(R.id.timepicker_btn)
    public void onTimepickerBtnClick() {
        Calendar cal = Calendar.getInstance();

        // if there's no time, then use the current time
        String[] time = formTimePicker.getText().toString().split(":");
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        // Text with no colon, or with more than one, keeps the current time. "09:05" splits into
        // "09" and "05", giving hour 9 and minute 5, while two parts that aren't numbers make
        // parseInt throw NumberFormatException.
        if (time.length == 2) {
            hour = Integer.parseInt(time[0]);
            min = Integer.parseInt(time[1]);
        }

        // The final true asks for 24-hour mode, matching the HH:mm text that onTimeSet writes.
        TimePickerDialog dialog = TimePickerDialog.newInstance(this, hour, min, true);
        // The cast throws ClassCastException if the view was built with any other kind of context.
        dialog.show(((BaseLeadActivity) mContext).getFragmentManager(), "Timepickerdialog");
    }

    public void setLabel(String label) {
        timePickerLabel.setText(label);
    }

    public void setValue(String value) {
        mCurrentValue = value;
        formTimePicker.setText(value);
    }

    public String getValue() {
        return formTimePicker.getText().toString();
    }

    public void setEditable(boolean editable) {
        // GONE also frees the button's space in the layout; the shown time stays visible but can
        // no longer be changed.
        int visibility = editable ? VISIBLE : GONE;
        timePickerBtn.setVisibility(visibility);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        StringBuilder time = new StringBuilder();

        if (hourOfDay < 10) {
            time.append(0);
        }
        time.append(hourOfDay).append(":");
        if (minute < 10) {
            time.append(0);
        }
        time.append(minute);

        formTimePicker.setText(time.toString());
    }

    public boolean isEdited() {
        // Compares text, not time, so a set value of "9:05" and a picked "09:05" count as edited.
        return !mCurrentValue.equals(getValue());
    }
}
