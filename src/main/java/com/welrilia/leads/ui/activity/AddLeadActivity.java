/*
 * Lets a user enter a ticket number by hand instead of scanning it. onCreate reads the stored
 * event setting once and builds a leads DAO over its attendee field names. The keyboard's done
 * action and the proceed menu item both run addLead. addLead hides the keyboard, refuses an empty
 * entry with a dialog, and otherwise hands the ticket, the setting and the DAO to the base
 * activity's shared ticket handling.
 */
package com.welrilia.leads.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.utils.UiUtils;

/**
 * Typed ticket entry, for a badge the camera cannot read. The ticket then goes the way of a scan
 * (handleTicket in BaseLeadActivity).
 */
public class AddLeadActivity extends BaseLeadActivity {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.lead_id) AppCompatEditText mLeadId;

    private EventSetting mEventSetting;
    private LogRecordDao mLogRecordDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lead);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEventSetting = PrefManager.getEventSetting(this);
        // Built once from the attendee field names and stored database version held at creation,
        // so this screen keeps using them even if the setting is reloaded later.
        mLogRecordDao = new LogRecordDao(this, mEventSetting.getAttendeeFieldName(),
                PrefManager.getDbVersion(this));
        mLeadId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addLead();
                }
                // Returning false leaves the action unconsumed, so the editor still applies its
                // default handling after addLead runs.
                return false;
            }
        });
    }

    private void addLead() {
        UiUtils.hideSoftKeyboard(this, mLeadId);
        String ticketNo = mLeadId.getText().toString();
        // Only a zero-length entry is refused; a number of spaces is not trimmed and goes on to
        // handleTicket as typed.
        if (ticketNo.isEmpty()) {
            UiUtils.showMessageDialog(this, 0, R.string.error_empty_ticket);
            return;
        }
        handleTicket(ticketNo, mEventSetting, mLogRecordDao);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_lead, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow only finishes this screen, returning to whichever activity started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_proceed) {
            // Same path as the keyboard's done action.
            addLead();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
