/*
 * A labelled dropdown for forms. Each constructor inflates the spinner layout into this view and
 * binds the spinner and label fields. setValue stores the list of entries, bindSpinner fills the
 * spinner and selects the starting entry, and getValue and isEdited then read the current pick.
 * setValue must be called before bindSpinner, because both bindSpinner and getValue look entries
 * up in the stored list.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;

import java.util.List;

/**
 * Custom labelled dropdown view for forms
 */
public class CustomFormSpinnerView extends LinearLayout {

    private Context mContext;
    private ArrayAdapter<String> mAdapter;
    private List<String> mValues;
    /**
     * Starting position set by bindSpinner and compared by isEdited; it stays -1 until bindSpinner
     * runs.
     */
    private int mCurrentSelectedValue = -1;

    @BindView(R.id.form_spinner)
    AppCompatSpinner spinner;

    @BindView(R.id.spinner_label)
    RobotoRegularTextView spinnerLabel;

    public CustomFormSpinnerView(Context context) {
        super(context);
        initialize(context);
    }

    public CustomFormSpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CustomFormSpinnerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initialize(Context context) {
        // attachToRoot true makes the layout's views children of this view, which is where
        // ButterKnife.bind then looks for the two annotated fields.
        LayoutInflater.from(context).inflate(R.layout.layout_form_spinner, this, true);
        ButterKnife.bind(this);

        mContext = context;
    }

    /**
     * The adapter shows the values given here, while getValue maps a position back through the
     * setValue list, so an entry shown at an index is read from that same index there.
     */
    public void bindSpinner(List<String> values, String value) {
        mAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_dropdown_item_1line, values);
        spinner.setAdapter(mAdapter);
        // indexOf searches the list given to setValue, not the values passed here, so setValue
        // must run first; a value not in that list selects the first entry, "no choice".
        mCurrentSelectedValue = Math.max(mValues.indexOf(value), 0);
        spinner.setSelection(mCurrentSelectedValue);
    }

    public void setEditable(boolean editable) {
        spinner.setEnabled(editable);
    }

    public void setLabel(String label) {
        spinnerLabel.setText(label);
    }

    public void setValue(List<String> values) {
        mValues = values;
    }

    public String getValue() {
        int position = spinner.getSelectedItemPosition();
        // Position 0 always reads as "" whatever the list holds there; with mValues ["", "A", "B"]
        // and position 2 selected, the result is "B".
        return position == 0 ? "" : mValues.get(position);
    }

    public boolean isEdited() {
        // Compares positions only, so choosing another entry and then going back to the first one
        // counts as unedited.
        return mCurrentSelectedValue != spinner.getSelectedItemPosition();
    }
}
