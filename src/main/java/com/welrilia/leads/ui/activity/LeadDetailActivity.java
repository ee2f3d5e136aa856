/*
 * Shows one lead record from the local log-record store and lets the user open it for editing.
 * onCreate binds the views and builds the DAO from the saved event setting. onResume rereads the
 * event setting and refills every view through setupData, so changes made elsewhere appear when
 * the user comes back. mLead holds the last loaded record, and the edit action is taken only while
 * it is non-null.
 */
package com.welrilia.leads.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.Form;
import com.welrilia.leads.model.VisibleField;
import com.welrilia.leads.ui.widget.LeadInfoView;
import com.welrilia.leads.ui.widget.RobotoBoldTextView;
import com.welrilia.leads.ui.widget.RobotoLightTextView;
import com.welrilia.leads.utils.CircularImageTransformUtils;
import com.welrilia.leads.utils.UiUtils;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadDetailActivity extends BaseLeadActivity {
    /**
     * Intent extra key: setupData reads it as a ticket number, while goToEditAttendeeInfo puts the
     * full lead JSON text under the same key.
     */
    public static final String EXTRA_LEAD_ID = "EXTRA_LEAD_ID";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.name)
    RobotoBoldTextView mName;
    @BindView(R.id.avatar)
    ImageView mAvatar;
    @BindView(R.id.rating)
    RatingBar mRating;
    @BindView(R.id.note)
    RobotoLightTextView mNote;
    @BindView(R.id.lead_info_container)
    LinearLayout mLeadInfoContainer;

    /**
     * Null until setupData finds a record, and set back to null when a lookup finds none.
     */
    private JSONObject mLead;
    /**
     * Built once in onCreate from the attendee field name of the event setting read at that time;
     * onResume rereads mEventSetting but does not rebuild this DAO.
     */
    private LogRecordDao mLogRecordDao;
    /**
     * Supplies the attendee field name, the visible fields and the form; reread before each
     * setupData.
     */
    private EventSetting mEventSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_detail);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be read before the DAO is built, because the DAO takes its attendee field name.
        mEventSetting = PrefManager.getEventSetting(this);

        mLogRecordDao = new LogRecordDao(
                this,
                mEventSetting.getAttendeeFieldName(),
                PrefManager.getDbVersion(this)
        );
    }

    /**
     * Does nothing without EXTRA_LEAD_ID or without a stored lead for it. A missing JSON key or an
     * unparsable created_at stops filling at that point, and views already set keep their values.
     */
    private void setupData() {
        if (getIntent().hasExtra(EXTRA_LEAD_ID)) {
            String ticketId = getIntent().getStringExtra(EXTRA_LEAD_ID);
            try {
                // A null result is kept in mLead before returning, so a lead shown earlier can no
                // longer be opened for editing.
                mLead = mLogRecordDao.getByTicketNo(ticketId);
                if (mLead == null) {
                    return;
                }

                // For example "123.0" becomes "123", which is used in the subtitle and in the
                // fallback name.
                String ticketNo = mLead.getString("ticket_no").replace(".0", "");

                getSupportActionBar().setTitle("Lead");
                getSupportActionBar().setSubtitle("#" + ticketNo);

                // An empty firstname makes the name read "#123" for ticket "123.0"; otherwise it
                // is "firstname lastname".
                if (mLead.getString("firstname").isEmpty()) {
                    mName.setText("#");
                    mName.append(ticketNo);
                } else {
                    mName.setText(mLead.getString("firstname") + " " + mLead.getString("lastname"));
                }

                // The avatar is always the same placeholder icon, drawn circular by the transform.
                Glide.with(this)
                        .load(R.mipmap.ic_account_circle_black_48dp)
                        .bitmapTransform(new CircularImageTransformUtils(this))
                        .into(mAvatar);

                mNote.setText(mLead.getString("note"));

                float rating = 0;
                // An empty rate leaves the bar at 0; "4" gives 4.0.
                if (!mLead.getString("rate").isEmpty()) {
                    rating = Float.valueOf(mLead.getString("rate"));
                }

                mRating.setRating(rating);

                // Stays empty when created_at is empty, so the capture row shows a blank value.
                // The container is cleared below because setupData runs on every onResume, and
                // rows from an earlier pass would otherwise pile up.
                String created = "";

                // remove all custom views first
                mLeadInfoContainer.removeAllViews();
                if (!mLead.getString("created_at").isEmpty()) {
                    created = UiUtils.formatTime(mLead.getString("created_at"));
                }

                // The capture-time row is always added first. The inherited helpers below add to
                // the same container, so their rows follow it, and the form rows are added only
                // when a form is set.
                LeadInfoView leadInfoView = new LeadInfoView(this);
                leadInfoView.bindView(getString(R.string.label_capture_on), created);
                mLeadInfoContainer.addView(leadInfoView);

                List<VisibleField> visibleFields = mEventSetting.getVisibleFields();

                Form form = mEventSetting.getForm();
                populateCustomView(mLead, visibleFields, mLeadInfoContainer);
                if (form != null) {
                    populateAdditionalInfo(mLeadInfoContainer, form, mLead, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached only while mLead is non-null, as checked in onOptionsItemSelected.
     */
    private void goToEditAttendeeInfo() {
        Intent intent = new Intent(this, EditLeadInfoActivity.class);
        intent.putExtra(EXTRA_LEAD_ID, mLead.toString());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reread so that setting changes made while away are used by setupData.
        mEventSetting = PrefManager.getEventSetting(this);
        setupData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lead_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_edit && mLead != null) {
            goToEditAttendeeInfo();
        }

        // super is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}
