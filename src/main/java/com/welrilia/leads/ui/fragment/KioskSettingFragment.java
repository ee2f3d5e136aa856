/*
 * Edits the kiosk settings and starts KioskActivity. onCreateView loads the saved kiosk and event
 * settings and fills a field spinner with the form's checkbox fields. Each field pick refills an
 * option spinner with that field's choices. The spinner listeners keep the selected field and
 * option label in fields that saveKioskSetting reads, along with the label checkbox and the colour
 * text. The switch shows or hides the extra settings, the save button stores them after checking
 * the colour, and entering kiosk mode saves or reuses a setting and passes its values to
 * KioskActivity as intent extras.
 */
package com.welrilia.leads.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.model.Choice;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.Form;
import com.welrilia.leads.model.FormField;
import com.welrilia.leads.model.KioskSetting;
import com.welrilia.leads.ui.activity.KioskActivity;
import com.welrilia.leads.ui.listener.RefreshFragmentListener;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;
import com.welrilia.leads.utils.UiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class KioskSettingFragment extends Fragment implements RefreshFragmentListener {

    @BindView(R.id.additional_info_switch)
    SwitchCompat mAdditionalInfoSwitch;
    @BindView(R.id.option_spinner)
    AppCompatSpinner mOptionSpinner;
    @BindView(R.id.save_setting_button)
    Button mSaveSettingBtn;
    @BindView(R.id.show_option_label)
    AppCompatCheckBox mShowOptionLabel;
    @BindView(R.id.field_spinner)
    AppCompatSpinner mFieldSpinner;
    @BindView(R.id.option_spinner_label)
    RobotoRegularTextView mOptionSpinnerLabel;
    @BindView(R.id.field_spinner_label)
    RobotoRegularTextView mFieldSpinnerLabel;
    @BindView(R.id.option_label_color)
    EditText mOptionLabelColor;
    @BindView(R.id.option_label_color_label)
    RobotoRegularTextView mOptionLabelColorLabel;
    @BindView(R.id.color_picker_button)
    Button mColorPickerButton;

    /**
     * Set only by the spinner listeners. They stay null when the form has no checkbox field, and
     * saveKioskSetting then stores no indices.
     */
    private String mSelectedOptionLabel;
    private FormField mSelectedField;
    /**
     * The setting loaded in onCreateView and replaced by each save; onEnterKioskModeButton reads
     * its values for the intent extras.
     */
    private KioskSetting mKioskSetting;
    private EventSetting mEventSetting;

    public static KioskSettingFragment newInstance() {
        return new KioskSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_kiosk_setting, container, false);
        ButterKnife.bind(this, v);
        mKioskSetting = PrefManager.getKioskSetting(getActivity());
        mEventSetting = PrefManager.getEventSetting(getActivity());
        Form form = mEventSetting.getForm();
        // Without a form the spinners get no adapter, and no field or option is ever selected.
        if (form != null) {
            setupFieldSpinner(form.getFormFieldList(), mKioskSetting);
        }
        // The saved state is applied before the switch listener is attached, so restoring it shows
        // the extra settings through the explicit call below rather than through the listener.
        if (mKioskSetting != null && mKioskSetting.isEnable()) {
            mAdditionalInfoSwitch.setChecked(true);
            mShowOptionLabel.setChecked(mKioskSetting.isShowLabel());
            showAdditionalSetting();
            mOptionLabelColor.setText(mKioskSetting.getOptionLabelColor());
        } else {
            hideAdditionalSetting();
        }
        // Only toggles visibility; nothing is stored until the save button or the kiosk button is
        // pressed.
        mAdditionalInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showAdditionalSetting();
                } else {
                    hideAdditionalSetting();
                }
            }
        });

        return v;
    }

    @OnClick(R.id.enter_kiosk_mode_button)
    public void onEnterKioskModeButton() {
        Intent intent = new Intent(getActivity(), KioskActivity.class);
        // With the switch on, a setting is saved only if no enabled one exists yet, and not with
        // a shown label whose colour KioskActivity cannot parse. An existing enabled one is
        // passed unchanged, so on-screen edits not yet saved do not reach KioskActivity.
        if (mAdditionalInfoSwitch.isChecked()) {
            if (mKioskSetting == null || !mKioskSetting.isEnable()) {
                if (mShowOptionLabel.isChecked() && !UiUtils.validateHexColorString(mOptionLabelColor.getText().toString())) {
                    UiUtils.showMessageDialog(getActivity(), 0, R.string.error_invalid_hex_color);
                    return;
                }
                // Saved as enabled because the switch is on in this branch; the returned setting
                // supplies the extras below.
                mKioskSetting = saveKioskSetting(mAdditionalInfoSwitch.isChecked());
            }
            intent.putExtra("EXTRA_LABEL", mKioskSetting.getOptionLabel());
            // The form field travels as a Gson JSON string, so the receiving side has to parse it
            // back with a matching type.
            intent.putExtra("EXTRA_FORM_FIELD", new Gson().toJson(mKioskSetting.getFormField()));
            intent.putExtra("EXTRA_SHOW_LABEL", mKioskSetting.isShowLabel());
            intent.putExtra("EXTRA_LABEL_COLOR", mKioskSetting.getOptionLabelColor());
        } else {
            // With the switch off, a disabled setting is stored from the current widgets, and the
            // intent carries no extras.
            saveKioskSetting(false);
        }
        startActivity(intent);
    }

    @OnClick(R.id.color_picker_button)
    public void onColorPickerButton() {
        // Text that is no colour, e.g. an emptied field, starts the picker at black.
        String color = mOptionLabelColor.getText().toString();
        ColorPickerDialogBuilder
                .with(getActivity())
                .setTitle("Choose color")
                .initialColor(UiUtils.validateHexColorString(color) ? Color.parseColor(color) : Color.BLACK)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .showAlphaSlider(false)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Integer.toHexString writes the whole int, alpha bits included, in
                        // lowercase, so an opaque 0xFF3366CC becomes #ff3366cc.
                        mOptionLabelColor.setText("#" + Integer.toHexString(selectedColor));
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @OnClick(R.id.save_setting_button)
    public void onSaveSettingButtonClick() {
        // Unlike onEnterKioskModeButton, this checks the colour text even when the label checkbox
        // or the switch is off, so an invalid colour blocks every save from this button.
        if (!UiUtils.validateHexColorString(mOptionLabelColor.getText().toString())) {
            UiUtils.showMessageDialog(getActivity(), 0, R.string.error_invalid_hex_color);
            return;
        }
        mKioskSetting = saveKioskSetting(mAdditionalInfoSwitch.isChecked());
        UiUtils.showMessageDialog(getActivity(), 0, R.string.confirm_success_save_kiosk_setting);
    }

    /**
     * Keeps only fields of type checkbox, in two lists with matching positions, so one spinner
     * position indexes both the label and its FormField. When there are none, no adapter is set
     * and neither spinner listener is installed.
     */
    private void setupFieldSpinner(List<FormField> fields, KioskSetting setting) {
        final List<String> items = new ArrayList<>();
        final List<FormField> formFields = new ArrayList<>();
        for (FormField field : fields) {
            if (field.getType().equals("checkbox")) {
                items.add(field.getLabel());
                formFields.add(field);
            }
        }

        if (items.size() > 0) {
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
            mFieldSpinner.setAdapter(adapter);
            // Once the spinner is laid out, this selection fires onItemSelected, which builds the
            // option spinner for the saved field.
            mFieldSpinner.setSelection(setting != null ? setting.getFieldIndex() : 0);
            // The saved option position belongs to the saved field; any other field starts at 0.
            final int fieldIndex = setting != null ? setting.getFieldIndex() : 0;
            final int optionIndex = setting != null ? setting.getOptionIndex() : 0;
            mFieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedField = formFields.get(position);
                    // Example: saved field 2 with option 3. Picking field 2 restores option 3, and
                    // picking field 0 starts at option 0.
                    setupOptionSpinner(mSelectedField, items.get(position), position == fieldIndex ? optionIndex : 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mSelectedField = formFields.get(0);
                    setupOptionSpinner(mSelectedField, items.get(0), fieldIndex == 0 ? optionIndex : 0);
                }
            });
        }
    }

    private void setupOptionSpinner(FormField field, String fieldLabel, int optionIndex) {
        final List<String> items = new ArrayList<>();
        // Both callers pass the label taken from the same position as the field, so the check
        // passes for every call here; a mismatch would leave the option spinner empty.
        if (field.getLabel().equals(fieldLabel)) {
            for (Choice choice : field.getChoice()) {
                items.add(choice.getLabel());
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
        mOptionSpinner.setAdapter(adapter);
        // Setting the position fires onItemSelected, which records the option label that
        // saveKioskSetting stores.
        mOptionSpinner.setSelection(optionIndex);
        mOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedOptionLabel = items.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mSelectedOptionLabel = items.get(0);
            }
        });
    }

    @Override
    public void onRefreshFragment() {

    }

    /**
     * Builds a fresh setting from the current widgets and spinner picks instead of editing
     * mKioskSetting, saves it through PrefManager and returns it. Indices are stored only when a
     * field was picked; with no checkbox field, the saved setting has a null field and a null
     * label.
     */
    private KioskSetting saveKioskSetting(boolean enable) {
        KioskSetting setting = new KioskSetting();
        setting.setEnable(enable);
        setting.setShowLabel(mShowOptionLabel.isChecked());
        setting.setFormField(mSelectedField);
        setting.setOptionLabel(mSelectedOptionLabel);
        setting.setOptionLabelColor(mOptionLabelColor.getText().toString());
        if (mSelectedField != null) {
            setting.setFieldIndex(mFieldSpinner.getSelectedItemPosition());
            setting.setOptionIndex(mOptionSpinner.getSelectedItemPosition());
        }
        PrefManager.saveKioskSetting(getActivity(), setting);
        return setting;
    }

    /**
     * Shows each widget of the additional block. hideAdditionalSetting must list the same widgets
     * so that the two stay mirror images.
     */
    private void showAdditionalSetting() {
        mOptionSpinner.setVisibility(View.VISIBLE);
        mFieldSpinner.setVisibility(View.VISIBLE);
        mOptionSpinnerLabel.setVisibility(View.VISIBLE);
        mFieldSpinnerLabel.setVisibility(View.VISIBLE);
        mShowOptionLabel.setVisibility(View.VISIBLE);
        mSaveSettingBtn.setVisibility(View.VISIBLE);
        mOptionLabelColor.setVisibility(View.VISIBLE);
        mOptionLabelColorLabel.setVisibility(View.VISIBLE);
        mColorPickerButton.setVisibility(View.VISIBLE);
    }

    private void hideAdditionalSetting() {
        mOptionSpinner.setVisibility(View.GONE);
        mFieldSpinner.setVisibility(View.GONE);
        mOptionSpinnerLabel.setVisibility(View.GONE);
        mFieldSpinnerLabel.setVisibility(View.GONE);
        mShowOptionLabel.setVisibility(View.GONE);
        mSaveSettingBtn.setVisibility(View.GONE);
        mOptionLabelColor.setVisibility(View.GONE);
        mOptionLabelColorLabel.setVisibility(View.GONE);
        mColorPickerButton.setVisibility(View.GONE);
    }
}
