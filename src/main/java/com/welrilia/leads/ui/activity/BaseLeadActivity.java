/*
 * Shared base for the lead screens: it builds read-only info rows and a dynamic form from a Form's
 * field list, reads edited answers back into a registrant JSON object, and routes a ticket number
 * to the invalid, duplicate or capture path. The generate methods tag each form widget with its
 * field name, and collectAdditionalInfo finds the widgets again by that tag, so collecting must
 * use the same Form that populated the container. The isForAdd flag passed while building decides
 * whether the widgets can be edited. Ticket handling ends in a dialog or a new activity, and
 * resumeTicketEntry is the hook subclasses override to continue after a dialog.
 */
package com.welrilia.leads.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilia.leads.R;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.model.Choice;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.Form;
import com.welrilia.leads.model.FormField;
import com.welrilia.leads.model.VisibleField;
import com.welrilia.leads.ui.widget.CustomFormCheckboxView;
import com.welrilia.leads.ui.widget.CustomFormDatePickerView;
import com.welrilia.leads.ui.widget.CustomFormInputView;
import com.welrilia.leads.ui.widget.CustomFormRadioGroupView;
import com.welrilia.leads.ui.widget.CustomFormSpinnerView;
import com.welrilia.leads.ui.widget.CustomFormTimePickerView;
import com.welrilia.leads.ui.widget.LeadInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseLeadActivity extends AppCompatActivity {

    /**
     * Adds one LeadInfoView per visible field in list order, labelled with the field label and
     * showing the record's value for that field name; the _id field is never shown and a missing
     * key shows an empty string.
     */
    protected void populateCustomView(JSONObject jsonObject, List<VisibleField> visibleFieldList, LinearLayout container) throws JSONException {
        for (VisibleField visibleField : visibleFieldList) {
            String key = visibleField.getName();
            if (!key.equals("_id")) {
                LeadInfoView leadInfoView = new LeadInfoView(this);
                leadInfoView.bindView(visibleField.getLabel(), jsonObject.has(key) ? jsonObject.getString(key) : "");
                container.addView(leadInfoView);
            }
        }
    }

    /**
     * Adds a bold title row, then one widget per form field in list order. Saved answers come from
     * the nested form_ object; when the record has none an empty object is used, so every widget
     * starts blank. A JSONException stops the loop and keeps the widgets already added.
     */
    protected void populateAdditionalInfo(LinearLayout container, Form form, JSONObject jsonObject, boolean isForAdd) {
        //header
        TextView formTitle = new TextView(this);
        formTitle.setText(form.getTitle());
        formTitle.setTextSize(20f);
        formTitle.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams formParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels: 8 below the title, none elsewhere.
        formParam.setMargins(0, 0, 0, 8);
        formTitle.setLayoutParams(formParam);
        container.addView(formTitle);
        try {
            List<FormField> formFieldList = form.getFormFieldList();
            JSONObject formFieldJsonObject;
            if (jsonObject.has("form_")) {
                formFieldJsonObject = jsonObject.getJSONObject("form_");
            } else {
                formFieldJsonObject = new JSONObject();
            }
            if (formFieldList != null) {
                for (FormField formField : formFieldList) {
                    // Any type not listed here, such as number, phone, c_email or textarea, falls
                    // to the text input, which picks its own keyboard from the type; section
                    // breaks get no saved value and no isForAdd.
                    switch (formField.getType()) {
                        case "dropdown":
                            generateSpinnerView(container, formField, formFieldJsonObject, isForAdd);
                            break;
                        case "checkbox":
                            generateCheckboxView(container, formField, formFieldJsonObject, isForAdd);
                            break;
                        case "choice":
                            generateRadioGroupView(container, formField, formFieldJsonObject, isForAdd);
                            break;
                        case "date":
                            generateDatePickerView(container, formField, formFieldJsonObject, isForAdd);
                            break;
                        case "time":
                            generateTimePickerView(container, formField, formFieldJsonObject, isForAdd);
                            break;
                        case "section_break":
                            generateSectionBreakView(container, formField);
                            break;
                        default:
                            generateInputView(container, formField, formFieldJsonObject, isForAdd);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 of both lists holds the placeholder text, so labels and values line up by position:
     * choices Red/r and Blue/b give labels [placeholder, Red, Blue] and values [placeholder, r,
     * b]. The stored value is handed to bindSpinner for the first selection, and an absent key
     * gives an empty string.
     */
    protected void generateSpinnerView(LinearLayout container, FormField formField, JSONObject jsonObject, boolean isForAdd) throws JSONException {
        CustomFormSpinnerView customFormSpinnerView = new CustomFormSpinnerView(this);
        customFormSpinnerView.setLabel(formField.getLabel());

        List<Choice> choiceList = formField.getChoice();
        List<String> dropDownList = new ArrayList<>();
        List<String> dropDownValues = new ArrayList<>();
        String key = formField.getName();
        String savedValue = jsonObject.has(key) ? jsonObject.getString(key) : "";
        dropDownList.add(getString(R.string.label_select_placeholder));
        dropDownValues.add(getString(R.string.label_select_placeholder));
        for (Choice choice : choiceList) {
            dropDownList.add(choice.getLabel());
            dropDownValues.add(choice.getValue());
        }
        customFormSpinnerView.setValue(dropDownValues);
        customFormSpinnerView.setEditable(isForAdd);
        customFormSpinnerView.setTag(formField.getName());
        customFormSpinnerView.bindSpinner(dropDownList, savedValue);
        container.addView(customFormSpinnerView);
    }

    /**
     * With stored value "r,b" and choices r, g and b, the boxes for r and b start checked and g
     * starts clear. An absent key gives "", which splits to [""], so only a choice whose value is
     * empty would start checked.
     */
    protected void generateCheckboxView(LinearLayout container, FormField formField, JSONObject jsonObject, boolean isForAdd) throws JSONException {

        CustomFormCheckboxView customFormCheckboxView = new CustomFormCheckboxView(this);
        customFormCheckboxView.setLabel(formField.getLabel());

        List<Choice> choiceList = formField.getChoice();
        String key = formField.getName();
        String value = jsonObject.has(key) ? jsonObject.getString(key) : "";
        for (Choice choice : choiceList) {
            // A box starts checked when the choice value is one of the stored comma-separated
            // values.
            customFormCheckboxView.generateCheckbox(choice.getLabel(), choice.getValue(), Arrays.asList(value.split(",")).contains(choice.getValue()), isForAdd);

        }
        customFormCheckboxView.setTag(formField.getName());
        container.addView(customFormCheckboxView);
    }

    /**
     * A button starts checked only when its value equals the whole stored string, so a stored
     * value of "r" checks the r button and a value of "r,b" checks none.
     */
    protected void generateRadioGroupView(LinearLayout container, FormField formField, JSONObject jsonObject, boolean isForAdd) throws JSONException {
        CustomFormRadioGroupView customFormRadioGroupView = new CustomFormRadioGroupView(this);
        customFormRadioGroupView.setLabel(formField.getLabel());
        List<Choice> choiceList = formField.getChoice();
        String key = formField.getName();
        String value = jsonObject.has(key) ? jsonObject.getString(key) : "";
        for (Choice choice : choiceList) {
            customFormRadioGroupView.generateRadioButtons(choice.getLabel(), choice.getValue(),
                    choice.getValue().equals(value), isForAdd);

        }
        customFormRadioGroupView.setTag(formField.getName());
        container.addView(customFormRadioGroupView);
    }

    /**
     * The keyboard follows the type: number gives digits, phone the phone pad, c_email text with
     * the email variation, textarea multi-line text plus paragraph style, and any other type plain
     * text. The value is set only when the key is stored, so the field otherwise keeps its
     * default.
     */
    protected void generateInputView(LinearLayout container, FormField formField, JSONObject jsonObject, boolean isForAdd) throws JSONException {
        CustomFormInputView customFormInputView = new CustomFormInputView(this);
        customFormInputView.setLabel(formField.getLabel());
        customFormInputView.setTag(formField.getName());
        customFormInputView.setEditable(isForAdd);
        String key = formField.getName();
        if (jsonObject.has(key)) {
            customFormInputView.setValue(jsonObject.getString(key));
        }
        if (formField.getType().equals("number")) {
            customFormInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (formField.getType().equals("phone")) {
            customFormInputView.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formField.getType().equals("c_email")) {
            customFormInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        } else if (formField.getType().equals("textarea")) {
            customFormInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            customFormInputView.setParagraphStyle();
        } else {
            customFormInputView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        container.addView(customFormInputView);
    }

    /**
     * The stored string is passed to setValue unchanged and only when the key exists; the tag is
     * the field name, as collectAdditionalInfo expects.
     */
    protected void generateDatePickerView(LinearLayout container, FormField formField, JSONObject jsonObject, boolean isForAdd) throws JSONException {
        CustomFormDatePickerView customFormDatePickerView = new CustomFormDatePickerView(this);
        customFormDatePickerView.setLabel(formField.getLabel());
        customFormDatePickerView.setEditable(isForAdd);
        String key = formField.getName();
        if (jsonObject.has(key))
            customFormDatePickerView.setValue(jsonObject.getString(key));
        customFormDatePickerView.setTag(formField.getName());
        container.addView(customFormDatePickerView);
    }

    /**
     * Same pattern as the date picker: the stored string goes to setValue unchanged when present,
     * and the field name becomes the tag.
     */
    protected void generateTimePickerView(LinearLayout container, FormField formField, JSONObject jsonObject, boolean isForAdd) throws JSONException {
        CustomFormTimePickerView customFormTimePickerView = new CustomFormTimePickerView(this);
        customFormTimePickerView.setLabel(formField.getLabel());
        customFormTimePickerView.setEditable(isForAdd);
        String key = formField.getName();
        if (jsonObject.has(key))
            customFormTimePickerView.setValue(jsonObject.getString(key));
        customFormTimePickerView.setTag(formField.getName());
        container.addView(customFormTimePickerView);
    }

    /**
     * A plain bold header with a 16 pixel top margin that separates sections; it gets no tag and
     * takes no input, so it has no answer to collect.
     */
    private void generateSectionBreakView(LinearLayout container, FormField formField) {
        //header
        TextView header = new TextView(this);
        header.setText(formField.getLabel());
        header.setTextSize(18f);
        header.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams formParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );
        formParam.setMargins(0, 16, 0, 0);
        header.setLayoutParams(formParam);
        container.addView(header);
    }

    /**
     * Puts each edited field's answer into registrantObject under the flat key form_ plus the
     * field name, and removes that key when the widget reports no edit, so unedited answers are
     * absent from the result. These flat keys differ from the nested form_ object that
     * populateAdditionalInfo reads. The same object is changed in place and returned, and a
     * JSONException leaves the changes made before it.
     */
    protected JSONObject collectAdditionalInfo(LinearLayout container, Form form, JSONObject registrantObject) {
        String dirtyField;
        List<FormField> formFieldList = form.getFormFieldList();
        try {
            for (FormField formField : formFieldList) {
                // dirty_field is read and rewritten on every field. With none stored, edited a
                // gives "a," then "a"; unedited b gives "a," trimmed back to "a"; edited c gives
                // "a,c". Names already listed are not checked, so a repeat call can add them
                // again.
                if (registrantObject.has("dirty_field")) {
                    dirtyField = registrantObject.getString("dirty_field");
                } else {
                    dirtyField = "";
                }
                if (!dirtyField.isEmpty()) {
                    dirtyField = dirtyField + ",";
                }
                String key = "form_" + formField.getName();
                switch (formField.getType()) {
                    case "dropdown": {
                        // These typed branches use the found view without a null check, so each
                        // such field needs a widget with its name as tag inside this container.
                        CustomFormSpinnerView customFormSpinnerView = container.findViewWithTag(formField.getName());
                        if (customFormSpinnerView.isEdited()) {
                            dirtyField = dirtyField + formField.getName() + ",";
                            registrantObject.put(key, customFormSpinnerView.getValue());
                        } else {
                            registrantObject.remove(key);
                        }
                        break;
                    }
                    case "checkbox": {

                        CustomFormCheckboxView customFormCheckboxView = container.findViewWithTag(formField.getName());
                        if (customFormCheckboxView.isEdited()) {
                            dirtyField = dirtyField + formField.getName() + ",";
                            registrantObject.put(key, customFormCheckboxView.getValue());
                        } else {
                            registrantObject.remove(key);
                        }
                        break;
                    }
                    case "choice": {
                        CustomFormRadioGroupView customFormRadioGroupView = container.findViewWithTag(formField.getName());
                        if (customFormRadioGroupView.isEdited()) {
                            dirtyField = dirtyField + formField.getName() + ",";
                            registrantObject.put(key, customFormRadioGroupView.getValue());
                        } else {
                            registrantObject.remove(key);
                        }
                        break;
                    }
                    case "date": {

                        CustomFormDatePickerView customFormDatePickerView = container.findViewWithTag(formField.getName());
                        if (customFormDatePickerView.isEdited()) {
                            dirtyField = dirtyField + formField.getName() + ",";
                            registrantObject.put(key, customFormDatePickerView.getValue());
                        } else {
                            registrantObject.remove(key);
                        }
                        break;
                    }
                    case "time": {

                        CustomFormTimePickerView customFormTimePickerView = container.findViewWithTag(formField.getName());
                        if (customFormTimePickerView.isEdited()) {
                            dirtyField = dirtyField + formField.getName() + ",";
                            registrantObject.put(key, customFormTimePickerView.getValue());
                        } else {
                            registrantObject.remove(key);
                        }
                        break;
                    }
                    default: {
                        CustomFormInputView customFormInputView = container.findViewWithTag(formField.getName());
                        // Only this branch allows a missing view. Section-break fields end up here
                        // because their header has no tag, and they only have their key removed.
                        if (customFormInputView != null && customFormInputView.isEdited()) {
                            dirtyField = dirtyField + formField.getName() + ",";
                            registrantObject.put(key, customFormInputView.getValue());
                        } else {
                            registrantObject.remove(key);
                        }
                        break;
                    }
                }
                // Strips the single trailing comma left by an appended name or by the separator
                // added when no name followed.
                if (dirtyField.endsWith(",")) {
                    dirtyField = dirtyField.substring(0, dirtyField.length() - 1);
                }
                registrantObject.put("dirty_field", dirtyField);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registrantObject;
    }

    /**
     * A scanned (ScannerActivity) or typed (AddLeadActivity) ticket: the prefix check when the
     * event asks for it, then the local duplicate check, then the capture screen.
     */
    protected void handleTicket(String scanResult, EventSetting eventSetting, LogRecordDao logRecordDao) {
        // Prefix check first, and only when the event turns validation on; then the local
        // duplicate check, then capture.
        if (eventSetting.getEventIdValidation() && !checkValidTicket(eventSetting, scanResult)) {
            showInvalidTicketDialog();
        } else if (!checkDuplicateRecord(logRecordDao, scanResult)) {
            showDuplicateMsgAndGoToLead(scanResult);
        } else {
            // The capture screen gets a JSON string holding only ticket_no under EXTRA_LEAD_ID,
            // while the duplicate path sends the bare ticket number to the detail screen under the
            // same key.
            JSONObject visitorObj = new JSONObject();
            try {
                visitorObj.put("ticket_no", scanResult);
                goToCaptureLead(visitorObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when a ticket dialog leaves the user on the screen. The typed field needs nothing.
     */
    protected void resumeTicketEntry() {
    }

    /**
     * Lets the user open the stored lead's details or dismiss and go on through resumeTicketEntry;
     * both choices close the dialog first.
     */
    private void showDuplicateMsgAndGoToLead(final String ticketNumber) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_duplicate_lead)
                .setMessage(R.string.error_duplicate_lead_id)
                .setPositiveButton(R.string.action_view_lead_details, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(BaseLeadActivity.this, LeadDetailActivity.class);
                        intent.putExtra("EXTRA_LEAD_ID", ticketNumber);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.action_scan_another_lead,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                resumeTicketEntry();
                            }
                        })
                .create();

        // The buttons are fetched in onShow, after the dialog is displayed, and both are tinted
        // with the primary color.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * A single OK button closes the dialog and returns control to the subclass through
     * resumeTicketEntry.
     */
    private void showInvalidTicketDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.error_invalid_ticket)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    resumeTicketEntry();
                }
            }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * A prefix match on the visitor event id: with id "EV12", ticket "EV12-0007" passes and
     * "XX-0007" fails.
     */
    private boolean checkValidTicket(EventSetting eventSetting, String scanResult) {
        return scanResult.startsWith(eventSetting.getVisitorEventId());
    }

    /**
     * A local lookup only, with true meaning the ticket is not in the log DB yet.
     */
    private boolean checkDuplicateRecord(LogRecordDao logRecordDao, String scanResult) {
        return logRecordDao.getByTicketNo(scanResult) == null;
    }

    /**
     * The visitor JSON is passed as a string, so the receiving screen has to parse it back.
     */
    protected void goToCaptureLead(String visitorJson) {
        Intent intent = new Intent(this, CaptureLeadActivity.class);
        intent.putExtra("EXTRA_LEAD_ID", visitorJson);
        startActivity(intent);
    }
}
