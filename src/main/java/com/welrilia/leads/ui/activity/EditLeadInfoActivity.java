/*
 * Edits a lead that is already stored locally and arrives as JSON in the intent. It shows the
 * ticket number, name, note, rating, capture time and the custom and form fields. saveLead writes
 * the edits to LogRecordDao by ticket number with status "unactive". Offline, it then closes the
 * screen. Online, it posts a Capture built from the lead and stays open behind a progress dialog
 * until a PostCaptureResponseEvent or an AccessForbiddenResponseEvent arrives over the Otto bus,
 * which is registered only while the screen is resumed. A successful reply sets the record to
 * "active" and clears "dirty_field".
 */
package com.welrilia.leads.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.PostCaptureResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.Capture;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.Form;
import com.welrilia.leads.model.VisibleField;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.widget.LeadInfoView;
import com.welrilia.leads.ui.widget.RobotoBoldTextView;
import com.welrilia.leads.utils.CircularImageTransformUtils;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditLeadInfoActivity extends BaseLeadActivity {

    /**
     * Intent extra key for the lead JSON that setupData parses.
     */
    public static final String EXTRA_LEAD = "EXTRA_LEAD_ID";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.name)
    RobotoBoldTextView mName;
    @BindView(R.id.rating)
    RatingBar mRating;
    @BindView(R.id.avatar)
    ImageView mAvatar;
    @BindView(R.id.note)
    EditText mNote;
    @BindView(R.id.lead_info_container)
    LinearLayout mLeadInfoContainer;
    @BindView(R.id.detail_info_container)
    LinearLayout mDetailInfoContainer;

    /**
     * Assigned only by an online save. The bus handlers dismiss it without a null check, so they
     * expect that save to have run first.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Stays null when the intent has no lead extra.
     */
    private JSONObject mLead;
    private LogRecordDao mLogRecordDao;
    private EventSetting mEventSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lead_info);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This local copy is used only to build the DAO.
        EventSetting eventSetting = PrefManager.getEventSetting(this);
        mLogRecordDao = new LogRecordDao(
                this,
                eventSetting.getAttendeeFieldName(),
                PrefManager.getDbVersion(this)
        );

        setupData();
    }

    @OnClick(R.id.save_btn)
    public void onSaveBtnClick(View view) {
        saveLead();
    }

    @OnClick(R.id.cancel_btn)
    public void onCancelBtnClick(View view) {
        finish();
    }

    @Subscribe
    public void onPostCaptureResponseEvent(PostCaptureResponseEvent event) {
        // The dialog is dismissed before the reply is checked, so a null capture still leads to
        // the success dialog.
        mProgressDialog.dismiss();

        if (event.capture != null) {
            JSONObject capture = event.capture;

            try {
                // "dirty_field" is cleared and the status set before the whole reply is written
                // over the record whose ticket matches "visitor_scan_value", the field the posted
                // Capture carried the ticket number in.
                capture.put("dirty_field", "");
                capture.put("status", "active");
                mLogRecordDao.updateByTicketNo(capture, capture.getString("visitor_scan_value"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        showSuccessMessage();
    }

    @Subscribe
    public void onAccessForbiddenResponseEvent(AccessForbiddenResponseEvent event) {
        mProgressDialog.dismiss();
        UiUtils.showAccessForbiddenDialog(this);
    }

    private void setupData() {
        if (getIntent().hasExtra(EXTRA_LEAD)) {
            String strJson = getIntent().getStringExtra(EXTRA_LEAD);

            try {
                mLead = new JSONObject(strJson);

                // Set Ticket No
                String ticketNo = mLead.getString("ticket_no").replace(".0", "");
                getSupportActionBar().setTitle("Lead");
                getSupportActionBar().setSubtitle("#" + ticketNo);

                // Set Name
                if (mLead.getString("firstname").isEmpty()) {
                    mName.setText("#");
                    mName.append(ticketNo);
                } else {
                    mName.setText(mLead.getString("firstname") + " "
                            + mLead.getString("lastname"));
                }

                // Set Avatar
                Glide.with(this)
                        .load(R.mipmap.ic_account_circle_black_48dp)
                        .bitmapTransform(new CircularImageTransformUtils(this))
                        .into(mAvatar);

                float rating = 0.0f;
                // "note", "rate" and "created_at" must all be present or the screen closes. A rate
                // of "3.5" shows 3.5 stars; an empty rate shows 0.
                mNote.append(mLead.getString("note"));
                if (!mLead.getString("rate").isEmpty()) {
                    rating = Float.valueOf(mLead.getString("rate"));
                }
                mRating.setRating(rating);

                String timestamp = "";
                if (!mLead.getString("created_at").isEmpty()) {
                    // formatTime can throw a ParseException, which also closes the screen.
                    timestamp = UiUtils.formatTime(mLead.getString("created_at"));
                }
                LeadInfoView view = new LeadInfoView(this);
                view.bindView(getString(R.string.label_capture_on), timestamp);
                mDetailInfoContainer.addView(view);

                // mEventSetting is assigned only here, after the lead has parsed. saveLead reads
                // it, so a lead that cannot be read closes the screen below.
                mEventSetting = PrefManager.getEventSetting(this);
                List<VisibleField> fieldItems = mEventSetting.getVisibleFields();
                Form form = mEventSetting.getForm();

                // Custom fields go into the detail container and form fields into
                // mLeadInfoContainer, which is where saveLead collects them back from.
                populateCustomView(mLead, fieldItems, mDetailInfoContainer);
                if (form != null) {
                    populateAdditionalInfo(mLeadInfoContainer, form, mLead, true);
                }

                // Runs after mNote.append so the keyboard is hidden once the screen is filled.
                UiUtils.hideSoftKeyboard(this, mNote);

            } catch (JSONException ex) {
                ex.printStackTrace();
                finish();

            } catch (ParseException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * lead starts as the same object as mLead, so every change below is also visible through
     * mLead.
     */
    private void saveLead() {
        UiUtils.hideSoftKeyboard(this, mNote);

        JSONObject lead = mLead;
        String notes = mNote.getText().toString();
        float rating = mRating.getRating();
        Form form = mEventSetting.getForm();

        if (form != null) {
            // Form values are collected before the note and rating are added, so a form field
            // named "note" or "rate" is overwritten by the view values.
            lead = collectAdditionalInfo(mLeadInfoContainer, form, lead);
        }

        try {
            lead.put("note", notes);
            lead.put("rate", String.valueOf(rating));
            lead.put("updated_at", UiUtils.getCurrentTime());
            lead.put("status", "unactive");
            // The local write comes before any network step, so the edits are kept offline or if
            // the post fails.
            mLogRecordDao.updateByTicketNo(lead, lead.getString("ticket_no"));

            if (NetworkUtils.checkConnection(this)) {
                mProgressDialog = ProgressDialog.show(EditLeadInfoActivity.this,
                        getString(R.string.title_wait),
                        getString(R.string.label_save_capture),
                        true);

                // Takes the note and rate just stored plus the ticket number, so the server
                // receives exactly what was saved locally.
                Capture capture = new Capture();
                capture.setNote(lead.getString("note"));
                capture.setRate(lead.getString("rate"));
                capture.setVisitorScanValue(lead.getString("ticket_no"));
                capture.setFormData(extractFormData(lead));

                saveCaptureToRemote(capture);

            } else {
                // Offline, the screen closes at once and the record stays "unactive".
                finish();
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the form payload from attendee field names that start with "form_" and exist in the
     * lead, with every "form_" removed from the key. For example, "form_company" with "Acme"
     * becomes {"company": "Acme"}. A value that fails to read is logged and skipped.
     */
    private JSONObject extractFormData(JSONObject lead) {
        List<String> fieldNames = mEventSetting.getAttendeeFieldName();
        JSONObject formData = new JSONObject();

        for (String fieldName : fieldNames) {
            if (fieldName.startsWith("form_")
                    && lead.has(fieldName)) {
                try {
                    formData.put(fieldName.replace("form_", ""),
                            lead.getString(fieldName));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return formData;
    }

    /**
     * Uses a fresh LeadManager from the stored authentication. The reply comes back as a
     * PostCaptureResponseEvent.
     */
    private void saveCaptureToRemote(Capture capture) {
        Authentication auth = PrefManager.getAuth(this);
        LeadManager leadManager = new LeadManager(auth);
        leadManager.postCapture(mEventSetting.getId(), capture);
    }

    private void showSuccessMessage() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_save_success, null);
        ImageView successIcon = view.findViewById(R.id.success_icon);
        Drawable icon = successIcon.getDrawable();
        // mutate() keeps the tint from carrying over to other uses of the same drawable resource.
        icon.mutate().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        successIcon.setImageDrawable(icon);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();

        // The button colour must be set in onShow; before that, getButton returns null.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.colorLightGray));
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Otto does not hold events for later, so a reply that arrives while the screen is paused
        // is not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_capture_lead, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
