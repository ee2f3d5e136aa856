/*
 * Runs an unattended check-in kiosk: the front camera scans codes, and each code starting with the
 * event's visitor id is saved as a new lead or added to an existing one in the local database.
 * When the launching intent carries a form field, the option whose label matches the intent's
 * label is recorded as that field's answer. A green or red dialog then stays up for the configured
 * number of seconds, after which the camera preview resumes for the next scan. Back is ignored;
 * leaving needs a five-finger touch and a confirmation, and while resumed a scheduler from
 * DataUpdateUtils runs, shut down again on pause.
 */
package com.welrilia.leads.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.model.Choice;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.FormField;
import com.welrilia.leads.ui.widget.KioskScannerView;
import com.welrilia.leads.ui.widget.MultiTouchEventView;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;
import com.welrilia.leads.utils.DataUpdateUtils;
import com.welrilia.leads.utils.MarshMallowPermissionUtils;
import com.welrilia.leads.utils.UiUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class KioskActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    public static final String EXTRA_FORM_FIELD = "EXTRA_FORM_FIELD";
    public static final String EXTRA_LABEL = "EXTRA_LABEL";
    public static final String EXTRA_SHOW_LABEL = "EXTRA_SHOW_LABEL";
    public static final String EXTRA_LABEL_COLOR = "EXTRA_LABEL_COLOR";
    /**
     * Exactly this many pointers must be down at once to offer the exit dialog.
     */
    private static final int UNLOCK_FINGER_COUNT = 5;

    @BindView(R.id.scanner_view) KioskScannerView mScannerView;
    @BindView(R.id.multitouch_view) MultiTouchEventView mMultiTouchEventView;
    @BindView(R.id.option_label) TextView mOptionLabel;
    @BindView(R.id.kiosk_backdrop) ImageView mKioskBackdrop;

    /**
     * Minus one means not found yet; it also stays minus one when no camera faces front, so the
     * search repeats on each call.
     */
    private int mFrontCameraId = -1;

    private EventSetting mEventSetting;
    private LogRecordDao mLogRecordDao;

    private MarshMallowPermissionUtils permissionUtils;

    private FormField mFormField;
    /**
     * Touch events repeat while the fingers stay down, so this flag keeps a second exit dialog
     * from opening over the first.
     */
    private boolean exiting = false;

    /**
     * Label of the chosen option, shown on screen and matched against the form field's choice
     * labels.
     */
    private String mLabel;
    private ScheduledThreadPoolExecutor mDataPushScheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);

        permissionUtils = new MarshMallowPermissionUtils(KioskActivity.this);

        // The permission request does not block, so setup below continues while the user answers.
        if (!permissionUtils.checkPermissionForCamera()) {
            permissionUtils.requestPermissionForCamera();
        }

        mEventSetting = PrefManager.getEventSetting(this);

        // setupData reads the kiosk background from mEventSetting, so the setting must be loaded
        // first.
        setupData();
        mMultiTouchEventView.setOnTouchListener(getOnTouchListener());
        // The record store is keyed by the event's attendee field name and the stored database
        // version.
        mLogRecordDao = new LogRecordDao(this, mEventSetting.getAttendeeFieldName(), PrefManager.getDbVersion(this));
        mScannerView.setResultHandler(this);
    }

    @Override
    public void handleResult(Result result) {
        String ticketNo = result.getContents();
        // The scanner delivers one result and then waits, so empty results must resume the preview
        // themselves; the dialogs resume it for the other cases after their delay.
        if(ticketNo == null) {
            resumeCamera();
        }
        else if(ticketNo.isEmpty()){
            resumeCamera();
        }
        else if (!checkValidTicket(ticketNo)) {
            showScanFailDialog();
        }
        else {
            checkAndSaveOrUpdateLead(ticketNo);
        }
    }

    private void setupData() {
        Intent consumedIntent = getIntent();

        // Without a form field extra, mLabel and mFormField stay null and scans save no form
        // answer.
        if(consumedIntent.hasExtra(EXTRA_FORM_FIELD)) {
            mLabel = consumedIntent.getStringExtra(EXTRA_LABEL);
            mOptionLabel.setText(mLabel);
            String formFieldInJson = consumedIntent.getStringExtra(EXTRA_FORM_FIELD);
            mFormField = new Gson().fromJson(formFieldInJson, FormField.class);
        }

        if(consumedIntent.hasExtra(EXTRA_SHOW_LABEL) && consumedIntent.getBooleanExtra(EXTRA_SHOW_LABEL, false)) {
            mOptionLabel.setVisibility(View.VISIBLE);
            // Color.parseColor throws on a null or malformed color string, so the label color
            // extra, in a form such as #FF0000, must be present whenever the label is shown.
            int labelColor = Color.parseColor(consumedIntent.getStringExtra(EXTRA_LABEL_COLOR));
            mOptionLabel.setTextColor(labelColor);
        }
        else {
            mOptionLabel.setVisibility(View.GONE);
        }

        String bgImageUrl = mEventSetting.getKioskBgImage();
        if(bgImageUrl != null && !bgImageUrl.isEmpty()){
            Glide.with(this).load(bgImageUrl).into(mKioskBackdrop);
        }
    }

    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch reach the views beneath.
                if (!exiting && event.getPointerCount() == UNLOCK_FINGER_COUNT) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(KioskActivity.this);
                    builder.setTitle(getString(R.string.confirm_exit_kiosk_title));
                    builder.setMessage(getString(R.string.confirm_exit_kiosk_message));

                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            exiting = false;
                        }
                    });

                    builder.show();
                    // Set after show; the dismiss listener clears it for OK, cancel and outside
                    // taps alike.
                    exiting = true;
                }
                return false;
            }
        };
    }

    private void checkAndSaveOrUpdateLead(String ticketNo) {

        JSONObject attendee = getAttendeeFromDb(ticketNo);
        if (attendee == null) {
            attendee = saveLead(ticketNo);
        }
        else {
            updateLead(attendee, ticketNo);
        }

        showScanSuccessDialog(attendee);
    }

    private boolean checkValidTicket(String ticketNo) {
        // A prefix test: with visitor id EV12, EV12-0007 passes and EV13-0007 fails.
        return ticketNo.startsWith(mEventSetting.getVisitorEventId());
    }

    private JSONObject getAttendeeFromDb(String ticketNo) {
        return mLogRecordDao.getByTicketNo(ticketNo);
    }

    private void resumeCamera() {
        mScannerView.resumeCameraPreview(KioskActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.startCamera(getFrontCameraId());
        // A shut-down executor cannot be restarted, so a new scheduler is made whenever there is
        // none or onPause has stopped the last one.
        if (mDataPushScheduler == null) {
            mDataPushScheduler = DataUpdateUtils.updateTimely(KioskActivity.this);
        }
        else if (mDataPushScheduler.isShutdown()) {
            mDataPushScheduler = DataUpdateUtils.updateTimely(KioskActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        if (mDataPushScheduler != null && !mDataPushScheduler.isShutdown()){
            mDataPushScheduler.shutdown();
        }
    }

    /**
     * A new record gets the same created and updated time, rate 0 and status unactive; with a form
     * field named size and a chosen value M it also gets form_size M and dirty_field size. If a
     * put throws, the partly filled object is still returned and shown.
     */
    private JSONObject saveLead(String ticketNo) {
        JSONObject newLead = new JSONObject();

        try {
            String currentTime = UiUtils.getCurrentTime();
            // Standard Params
            newLead.put("created_at", currentTime);
            newLead.put("updated_at", currentTime);
            newLead.put("ticket_no", ticketNo);
            newLead.put("rate", 0);

            if(mFormField != null){
                // Form Params
                newLead.put("form_" + mFormField.getName(), getOptionValue());
                newLead.put("dirty_field", mFormField.getName());
            }
            newLead.put("status", "unactive");

            mLogRecordDao.create(newLead);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newLead;
    }

    private void updateLead(JSONObject lead, String ticketNo){
        try {
            lead.put("updated_at", UiUtils.getCurrentTime());

            if(mFormField != null){
                // Appends to earlier answers with commas: previous "S" and new option "M" give
                // "S,M", and an empty or missing previous value gives just "M". dirty_field grows
                // by the same rule.
                JSONObject formObj = lead.getJSONObject("form_");
                String prevData = formObj.optString(mFormField.getName());
                prevData += prevData.isEmpty() ? "" : ",";
                String newValue = prevData + getOptionValue();
                lead.put("form_" + mFormField.getName(), newValue);

                prevData = lead.optString("dirty_field");
                prevData += prevData.isEmpty() ? "" : ",";
                String newDirtyValue = prevData + mFormField.getName();
                lead.put("dirty_field", newDirtyValue);
            }

            // Each scan resets the status to unactive, whatever it was before.
            lead.put("status", "unactive");

            mLogRecordDao.updateByTicketNo(lead, ticketNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getOptionValue() {
        // Returns the value of the first choice whose label equals mLabel, or an empty string when
        // no choice matches or the list is null.
        List<Choice> choices = mFormField.getChoice();
        if (choices != null) {
            for (Choice choice : choices) {
                if (mLabel.equals(choice.getLabel())) {
                    return choice.getValue();
                }
            }
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Disable back button in kiosk
    }

    private int getFrontCameraId() {
        // Cached after the first success; the loop keeps the last front-facing index, not the
        // first.
        if (mFrontCameraId == -1) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mFrontCameraId = camIdx;
                }
            }
        }
        return mFrontCameraId;
    }

    private void showScanSuccessDialog(JSONObject attendee) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_kiosk_success, null, false);
        RobotoRegularTextView messageTextView = dialogView.findViewById(R.id.status_message);
        try {
            // The thank-you template is filled from the attendee record; on a JSONException the
            // text view keeps its layout text.
            messageTextView.setText(UiUtils.replaceValue(mEventSetting.getKioskThankYouMsg(), attendee));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageView icon = dialogView.findViewById(R.id.status_icon);
        // The green filter is applied to the icon's drawable in place.
        icon.getDrawable().setColorFilter(ContextCompat.getColor(KioskActivity.this, R.color.colorGreen), PorterDuff.Mode.SRC_ATOP);

        AlertDialog scanSuccessDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        scanSuccessDialog.show();
        hideDialogWithDelay(scanSuccessDialog);
    }

    private void showScanFailDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_kiosk_fail, null, false);
        ImageView icon = dialogView.findViewById(R.id.status_icon);
        icon.getDrawable().setColorFilter(ContextCompat.getColor(KioskActivity.this, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);

        AlertDialog scanFailDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        scanFailDialog.show();
        hideDialogWithDelay(scanFailDialog);
    }

    private void hideDialogWithDelay(final AlertDialog dialog) {
        // The handler posts to the looper of the thread that creates it; the timeout is in
        // seconds, so 3 becomes 3000 ms, and only after it does the preview resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                resumeCamera();
            }
        }, mEventSetting.getKioskThankYouTimeout() * 1000);
    }
}
