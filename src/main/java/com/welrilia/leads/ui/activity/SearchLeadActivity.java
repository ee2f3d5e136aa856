/*
 * Lists the captured lead records stored by LogRecordDao, grouped into sections by the upper-cased
 * first letter of each first name, with a '#' section for the rest. The records live in
 * mLogRecordList: onCreate fills it with all records, and a submitted search replaces it with the
 * DAO's keyword matches. setupData then rebuilds the sectioned adapter from that list. Tapping a
 * lead opens LeadDetailActivity for its ticket number.
 */
package com.welrilia.leads.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.Subline;
import com.welrilia.leads.ui.adapter.LeadSection;
import com.welrilia.leads.ui.fragment.LeadListFragment;
import com.welrilia.leads.ui.listener.LeadItemActionListener;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLeadActivity extends AppCompatActivity
        implements LeadItemActionListener {

    private EventSetting mEventSetting;
    /**
     * Shared by setupData and the two section helpers; the '#' helper rewrites empty first names
     * inside these objects.
     */
    private List<JSONObject> mLogRecordList = new ArrayList<>();
    private LogRecordDao mLogRecordDao;
    /**
     * Replaced on every setupData call, so a new search never keeps old sections.
     */
    private SectionedRecyclerViewAdapter mLeadSectionAdapter;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.lead_list) RecyclerView mLeadList;
    @BindView(R.id.no_lead_msg) RobotoRegularTextView mNoLeadMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_lead);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEventSetting = PrefManager.getEventSetting(this);
        getSupportActionBar().setTitle(mEventSetting.getEventName());

        mLogRecordDao = new LogRecordDao(this, mEventSetting.getAttendeeFieldName(),
                PrefManager.getDbVersion(this));
        // With no records, setupData is skipped and the list gets no adapter.
        mLogRecordList = mLogRecordDao.get();
        if (mLogRecordList.size() > 0) {
            setupData();
        }
    }

    @Override
    public void onLeadItemClick(JSONObject jsonObject) {
        try {
            Intent intent = new Intent(this, LeadDetailActivity.class);
            // A record without ticket_no throws here, and the tap only logs the error.
            intent.putExtra("EXTRA_LEAD_ID", jsonObject.getString("ticket_no"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupData() {
        mLeadSectionAdapter = new SectionedRecyclerViewAdapter();
        mLeadList.setLayoutManager(new LinearLayoutManager(this));
        mLeadList.setAdapter(mLeadSectionAdapter);

        // The subline names the record fields shown under each lead's name.
        Subline subline = buildSublineLabel(mEventSetting.getAttendeeFieldName());
        // Sections follow this fixed order. A record whose upper-cased first initial is none of
        // these characters goes in the "#" section below.
        char[] sectionCharArray = LeadListFragment.SECTION_LETTERS.toCharArray();
        for (char sectionChar : sectionCharArray) {
            List<JSONObject> logRecordForSection = getLogRecordsWithLetter(sectionChar);
            // A letter with no matching records gets no section header. If A is a section letter,
            // first names alice and Ann both land in it, since the initial is upper-cased before
            // comparing.
            if (logRecordForSection.size() > 0) {
                mLeadSectionAdapter.addSection(new LeadSection(String.valueOf(sectionChar),
                        logRecordForSection, subline, this));
            }
        }
    	// This must run after the lettered pass. It rewrites empty first names to "#..." in place,
    	// and doing that first would also place those records in the '#' section above. Example:
    	// ticket "A123" is shown as "#A123". It also takes the first names with no section initial.
    	List<JSONObject> logRecordsWithoutLetter = getLogRecordsWithoutLetter();
        if (logRecordsWithoutLetter.size() > 0) {
            mLeadSectionAdapter.addSection(new LeadSection("#", logRecordsWithoutLetter,
                    subline, this));
        }
    }

    private void searchRecord(String keyword) {
        getSupportActionBar().setTitle(keyword);
        List<String> fieldNames = mEventSetting.getAttendeeFieldName();
        // note and ticket_no join the attendee fields so a keyword also matches notes and ticket
        // numbers.
        fieldNames.add("note");
        fieldNames.add("ticket_no");
        mLogRecordList = mLogRecordDao.searchByKeyword(keyword, fieldNames);
        if (mLogRecordList.size() > 0) {
            setupData();
            mLeadSectionAdapter.notifyDataSetChanged();
            mNoLeadMsg.setVisibility(View.GONE);
            // A successful search after an empty one has to swap the message back to the list.
            mLeadList.setVisibility(View.VISIBLE);
        } else {
            String noLeadMsg = String.format(getString(R.string.label_not_found_search), keyword);
            SpannableStringBuilder keywordSpannable =
                    new SpannableStringBuilder(noLeadMsg);
            keywordSpannable = styleKeywordWithSize(keywordSpannable,
                    noLeadMsg.length() - keyword.length(), noLeadMsg.length());
            mNoLeadMsg.setText(keywordSpannable);
            mNoLeadMsg.setVisibility(View.VISIBLE);
            mLeadList.setVisibility(View.GONE);
        }
    }

    private SpannableStringBuilder styleKeywordWithSize(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        // Enlarges the text to 1.5 times; the exclusive-inclusive flag also enlarges any text
        // later inserted at its end.
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), start, end
                , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Takes the first two attendee fields other than firstname and lastname, in list order.
     * Example: firstname, lastname, company, email, phone gives primary company and secondary
     * email; with only one other field the secondary stays null.
     */
    private Subline buildSublineLabel(List<String> attendeeFieldNames) {
        Subline subline = new Subline();
        for (String fieldName : attendeeFieldNames) {
            // Skip the first & last name
            if (fieldName.equals("firstname") || fieldName.equals("lastname")) {
                continue;
            }

            if (subline.getPrimary() == null) {
                subline.setPrimary(fieldName);
            } else if (subline.getSecondary() == null) {
                subline.setSecondary(fieldName);
                break;
            }
        }
        return subline;
    }

    private List<JSONObject> getLogRecordsWithLetter (char sectionLetter) {
        List<JSONObject> logRecordsWithLetter = new ArrayList<>();
        for (JSONObject logRecord : mLogRecordList) {
            try {
                // A record without firstname throws, is logged and is left out of this section.
                String firstName = logRecord.getString("firstname");
                if (!firstName.isEmpty()
                        && firstName.toUpperCase(Locale.ROOT).charAt(0) == sectionLetter) {
                    logRecordsWithLetter.add(logRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return logRecordsWithLetter;
    }

    private List<JSONObject> getLogRecordsWithoutLetter() {
        List<JSONObject> logRecordsWithoutLetter = new ArrayList<>();
        for (JSONObject logRecord : mLogRecordList) {
            try {
                String firstName = logRecord.getString("firstname");
                if (firstName.isEmpty()) {
                    // If ticket_no is also missing, getString throws before the put, and the
                    // record is left out.
                    logRecord.put("firstname", "#" + logRecord.getString("ticket_no"));
                    logRecordsWithoutLetter.add(logRecord);
                } else if (LeadListFragment.SECTION_LETTERS.indexOf(firstName.toUpperCase(Locale.ROOT).charAt(0)) < 0) {
                    logRecordsWithoutLetter.add(logRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return logRecordsWithoutLetter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_lead, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search field opens as soon as the menu is built, ready for typing.
        searchItem.expandActionView();
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchRecord(query);
                // Collapsing after a submit returns the toolbar to its title, which searchRecord
                // has set to the keyword; returning false leaves the default submit handling to
                // the SearchView.
                searchItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only a submitted query does.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_search) {
            // The search item is consumed here; its action view handles the input.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
