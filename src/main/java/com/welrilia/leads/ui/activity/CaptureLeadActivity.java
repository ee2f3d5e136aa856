/*
 * Shows one lead record, lets the user rate it and add a note, and saves it to the local log
 * database. onCreate reads the event setting and the stored authentication, builds the
 * LogRecordDao and the LeadManager, and then calls setupData. setupData parses the lead JSON from
 * the intent into mLead, and populateData draws the header, the avatar, the visible fields and the
 * form fields. The sync button asks LeadManager for visitor details. The reply comes back as an
 * Otto bus event, which reaches this screen only between onResume and onPause, and it replaces
 * mLead. mProgressDialog is shared between the sync click and the bus handlers that dismiss it.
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
import android.widget.Button;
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
import com.welrilia.leads.event.GetVisitorInfoResponseEvent;
import com.welrilia.leads.event.PostCaptureResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.Form;
import com.welrilia.leads.model.VisibleField;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.widget.RobotoBoldTextView;
import com.welrilia.leads.utils.CircularImageTransformUtils;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureLeadActivity extends BaseLeadActivity {

    /**
     * Intent extra key whose value is the lead as a JSON string; setupData parses it.
     */
    public static final String EXTRA_ATTENDEE = "EXTRA_LEAD_ID";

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

    private EventSetting mEventSetting;
    /**
     * Starts as an empty object so that sync and save always have a lead to work on. With no
     * intent extra, a sync lookup finds no "ticket_no" and ends in the not-found dialog.
     */
    private JSONObject mLead = new JSONObject();
    private LeadManager mLeadManager;
    private LogRecordDao mLogRecordDao;
    /**
     * Assigned only by onSyncBtnClick, so it can still be null when a bus handler runs;
     * hideProgressBar checks for that.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_lead);
        // Binding must follow setContentView so that the @BindView fields find their views, and
        // setSupportActionBar needs mToolbar already bound.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be loaded before the DAO and setupData, because both read it.
        mEventSetting = PrefManager.getEventSetting(this);
        mLogRecordDao = new LogRecordDao(
                this,
                mEventSetting.getAttendeeFieldName(),
                PrefManager.getDbVersion(this)
        );

        Authentication auth = PrefManager.getAuth(this);
        mLeadManager = new LeadManager(auth);

        // Runs last because populateData needs the bound views and mEventSetting.
        setupData();
    }

    @OnClick(R.id.save_btn)
    public void onSaveBtnClick(View v) {
        saveLead();
    }

    @OnClick(R.id.discard_btn)
    public void onDiscardBtnClick(View v) {
        finish();
    }

    @OnClick(R.id.sync_btn)
    public void onSyncBtnClick() {
        // Offline, the retry dialog is shown instead; its retry button calls this method again.
        if (NetworkUtils.checkConnection(this)) {
            // Indeterminate dialog. One of the bus handlers dismisses it, or the catch below does.
            mProgressDialog = ProgressDialog.show(this,
                    getString(R.string.title_wait),
                    getString(R.string.label_retrieve_visitor_info),
                    true
            );

            try {
                // Throws JSONException if the lead has no "ticket_no": nothing to look up, so the
                // progress dialog goes and the visitor counts as not found.
                mLeadManager.getVisitorInfo(mEventSetting.getId(), mLead.getString("ticket_no"));
            } catch (JSONException ex) {
                ex.printStackTrace();
                hideProgressBar();
                UiUtils.showMessageDialog(this, 0, R.string.confirm_lead_not_found);
            }

        } else {
            showNoNetworkDialog();
        }
    }

    @Subscribe
    public void onGetVisitorInfoResponseEvent(GetVisitorInfoResponseEvent event) {
        // The dialog is dismissed first so that every outcome below leaves the screen usable.
        hideProgressBar();

        // A null visitor, a visitor without "attendee_no", or a JSONException from populateData
        // all fall through to the not-found dialog.
        if (event.visitor != null) {
            JSONObject visitor = event.visitor;

            try {
                if (visitor.has("attendee_no")) {
                    // The ticket number carried by the event replaces any "ticket_no" in the
                    // reply, so later saves store the number that was looked up.
                    visitor.put("ticket_no", event.ticketNo);
                    // The whole lead is replaced, so keys from the previous lead are dropped. If
                    // populateData then throws, mLead already holds the new visitor.
                    mLead = visitor;
                    populateData();
                    return;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        UiUtils.showMessageDialog(this, 0, R.string.confirm_lead_not_found);
    }

    /**
     * Marks the local record "active" by the returned ticket number. The success dialog appears
     * even when the capture is null or has no "ticket_no".
     */
    @Subscribe
    public void onPostCaptureResponseEvent(PostCaptureResponseEvent event) {
        hideProgressBar();

        if (event.capture != null) {
            JSONObject capture = event.capture;

            try {
                mLogRecordDao.updateStatusByTicketNo("active", capture.getString("ticket_no"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        showSuccessMessage();
    }

    @Subscribe
    public void onAccessForbiddenResponseEvent(AccessForbiddenResponseEvent event) {
        hideProgressBar();
        UiUtils.showAccessForbiddenDialog(this);
    }

    private void setupData() {
        // Takes "firstname" and "lastname" out of the list the event setting returns, because
        // those two appear in the header.
        List<String> fieldNames = mEventSetting.getAttendeeFieldName();
        fieldNames.remove("firstname");
        fieldNames.remove("lastname");

        // Without the extra, mLead stays empty and the views stay blank. Malformed JSON is logged
        // and the screen stays open.
        if (getIntent().hasExtra(EXTRA_ATTENDEE)) {
            String strJson = getIntent().getStringExtra(EXTRA_ATTENDEE);

            try {
                mLead = new JSONObject(strJson);
                populateData();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws mLead into the views. It throws JSONException when "firstname" is present but not
     * readable as a string.
     */
    private void populateData() throws JSONException {
        // Set Name
        if (mLead.has("firstname")) {
            // Only "firstname" is checked. A missing "lastname" reads as empty.
            mName.setText(mLead.getString("firstname") + " "
                    + mLead.optString("lastname"));
        }

        // Set Avatar
        Glide.with(this)
                .load(R.mipmap.ic_account_circle_black_48dp)
                .bitmapTransform(new CircularImageTransformUtils(this))
                .into(mAvatar);

        // Needed because populateData runs again after each successful sync; without it, field
        // rows would be added twice.
        mDetailInfoContainer.removeAllViews();
        List<VisibleField> fieldItems = mEventSetting.getVisibleFields();
        populateCustomView(mLead, fieldItems, mDetailInfoContainer);

        Form form = mEventSetting.getForm();
        if (form != null) {
            populateAdditionalInfo(mDetailInfoContainer, form, mLead, true);
        }
    }

    /**
     * Copies the note, rating and form input into mLead, writes a new local record, and closes the
     * screen.
     */
    private void saveLead() {
        UiUtils.hideSoftKeyboard(this, mNote);

        String notes = mNote.getText().toString();
        float rating = mRating.getRating();
        String timeStamp;

        // Keeps the puts below from failing if mLead was ever cleared.
        if (mLead == null) {
            mLead = new JSONObject();
        }

        try {
            // One timestamp is used for both fields, so a new record has equal created_at and
            // updated_at.
            timeStamp = UiUtils.getCurrentTime();
            mLead.put("note", notes);
            // The rating is stored as text; for example, 3.5 stars becomes "3.5" and no stars
            // becomes "0.0".
            mLead.put("rate", String.valueOf(rating));
            mLead.put("created_at", timeStamp);
            mLead.put("updated_at", timeStamp);
            // New records start as "unactive"; onPostCaptureResponseEvent is what sets a record to
            // "active".
            mLead.put("status", "unactive");

            Form form = mEventSetting.getForm();
            if (form != null) {
                // The returned object replaces mLead, so the record written below includes the
                // collected form values.
                mLead = collectAdditionalInfo(mLeadInfoContainer, form, mLead);
            }

            mLogRecordDao.create(mLead);
            // The screen closes only after create returns. On a JSONException it stays open and
            // nothing is written.
            finish();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh LeadManager from the stored authentication and posts the capture. The reply
     * arrives as a PostCaptureResponseEvent.
     */
    private void saveCaptureToRemote(String eventId, String note, String rate, String ticket) {
        Authentication auth = PrefManager.getAuth(this);
        LeadManager leadManager = new LeadManager(auth);
        leadManager.postCapture(eventId, note, rate, ticket);
    }

    private void showSuccessMessage() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_save_success, null);
        ImageView successIcon = view.findViewById(R.id.success_icon);
        Drawable icon = successIcon.getDrawable();
        // mutate() gives this icon its own state, so the tint does not carry over to other uses of
        // the same drawable resource.
        icon.mutate().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        successIcon.setImageDrawable(icon);

        // OK both dismisses the dialog and closes the activity.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();

        // The button colour is set in onShow because getButton returns null until the dialog has
        // been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.colorLightGray));
            }
        });

        dialog.show();
    }

    private void showNoNetworkDialog() {
        // The retry button gets a null listener here; its real listener is attached in onShow
        // below.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_no_network)
                .setMessage(R.string.error_unable_to_reach_server)
                .setPositiveButton(R.string.action_retry, null)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.colorLightGray));

                Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                // This replaces the default click handling, so the dialog is dismissed explicitly
                // and then the sync is retried.
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onSyncBtnClick();
                    }
                });
            }
        });

        dialog.show();
    }

    private void hideProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed. Otto does not hold events for later, so responses that
        // arrive while the screen is paused are not delivered here.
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
        // The up arrow closes the screen, the same as discard.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
