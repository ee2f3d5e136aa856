/*
 * Shows the event's captured leads as a list grouped into sections by the first character of each
 * first name, and drives the lead export flow. onCreateView reads the event setting and builds the
 * LogRecordDao. setupData then queries that DAO on each resume and on each refresh-data event,
 * rebuilding the records, adapter and sections. The fragment is on the event bus only between
 * onResume and onPause. An export request checks storage permission, then the network, then shows
 * a progress dialog and posts the export through LeadManager. The response event closes that
 * dialog and reports the result.
 */
package com.welrilia.leads.ui.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.db.ProviderContract;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.ExportLeadsEvent;
import com.welrilia.leads.event.ExportResponseEvent;
import com.welrilia.leads.event.FinishedExportLeadsEvent;
import com.welrilia.leads.event.RefreshEventDataResponseEvent;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.Subline;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.activity.LeadDetailActivity;
import com.welrilia.leads.ui.activity.SearchLeadActivity;
import com.welrilia.leads.ui.adapter.LeadSection;
import com.welrilia.leads.ui.listener.LeadItemActionListener;
import com.welrilia.leads.ui.listener.RefreshFragmentListener;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;
import com.welrilia.leads.utils.CSVExportUtils;
import com.welrilia.leads.utils.MarshMallowPermissionUtils;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadListFragment extends Fragment implements LeadItemActionListener, RefreshFragmentListener {

    /**
     * The lettered sections, in this order; the search screen uses them too.
     */
    public static final String SECTION_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ@$%^&*-.#";

    @BindView(R.id.lead_list)
    RecyclerView mLeadList;

    @BindView(R.id.no_lead_msg)
    RobotoRegularTextView mNoLeadMsg;

    /**
     * Holds the records from the last setupData. The section lists, item clicks and the CSV task
     * all read these same JSONObjects, so any edit made while sectioning shows up in all of them.
     */
    private List<JSONObject> mLogRecordList = new ArrayList<>();
    private EventSetting mEventSetting;
    private SectionedRecyclerViewAdapter mLeadSectionAdapter;
    /**
     * Set only by showExportDialog. The response handler, the finished-export handler and the
     * task's success path dismiss it.
     */
    private ProgressDialog mProgressDialog;
    private LogRecordDao mLogRecordDao;

    public static LeadListFragment newInstance() {
        return new LeadListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lead_list, container, false);
        ButterKnife.bind(this, rootView);

        mEventSetting = PrefManager.getEventSetting(getActivity());

        // This DAO must exist before onResume calls setupData, which queries it. onRefreshFragment
        // replaces it.
        mLogRecordDao = new LogRecordDao(getActivity()
                , mEventSetting.getAttendeeFieldName()
                , PrefManager.getDbVersion(getActivity()));
        return rootView;
    }

    @Override
    public void onRefreshFragment() {
        // Only the setting and the DAO are rebuilt here. The list on screen keeps its old records
        // until the next setupData, which runs on resume or on a refresh-data event.
        mEventSetting = PrefManager.getEventSetting(getActivity());

        mLogRecordDao = new LogRecordDao(getActivity(), mEventSetting.getAttendeeFieldName(), PrefManager.getDbVersion(getActivity()));
    }

    private void setupData() {
        mLogRecordList = mLogRecordDao.get();

        // A new adapter is built on every call, so sections from an earlier load never stack up
        // with new ones.
        mLeadSectionAdapter = new SectionedRecyclerViewAdapter();
        mLeadList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLeadList.setAdapter(mLeadSectionAdapter);

        Subline subline = buildSublineLabel(mEventSetting.getAttendeeFieldName());

        if (mLogRecordList.size() > 0) {
            // Sections follow this order. A first name starting with a character not listed here,
            // such as a digit, goes in the "#" section below.
            char[] alphabet = SECTION_LETTERS.toCharArray();

            for (char alpha : alphabet) {
                List<JSONObject> alphaList = getLogRecordsWithLetter(alpha);
                if (alphaList.size() > 0)
                    mLeadSectionAdapter.addSection(new LeadSection(String.valueOf(alpha), alphaList, subline, this));
            }

            // Must run after the letter loop. It renames empty first names to "#<ticket_no>",
            // which would also match '#' above and list those records twice. It also takes the
            // first names that start with no section letter.
            List<JSONObject> otherList = getLogRecordsWithoutLetter();
            if (otherList.size() > 0)
                mLeadSectionAdapter.addSection(new LeadSection("#", otherList, subline, this));

            mNoLeadMsg.setVisibility(View.GONE);
            mLeadList.setVisibility(View.VISIBLE);
        } else {
            mNoLeadMsg.setVisibility(View.VISIBLE);
            mLeadList.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first two attendee fields that are neither firstname, lastname nor a form_ field,
     * and passes them to every LeadSection. For firstname, lastname, company, form_q1, email,
     * phone: primary is company, secondary is email, and phone is ignored. With no such field,
     * both stay null.
     */
    private Subline buildSublineLabel(List<String> attendeeFieldNames) {
        Subline subline = new Subline();

        for (String fieldName : attendeeFieldNames) {
            if (!fieldName.equals("firstname") &&
                    !fieldName.equals("lastname") &&
                    !fieldName.startsWith("form_")) {
                if (subline.getPrimary() == null) {
                    subline.setPrimary(fieldName);
                } else if (subline.getSecondary() == null) {
                    subline.setSecondary(fieldName);
                }
            }
        }

        return subline;
    }

    private void showExportDialog() {
        // With no connection, only a message is shown and no progress dialog opens that a response
        // would have to close.
        if (NetworkUtils.checkConnection(getActivity())) {
            mProgressDialog = ProgressDialog.show(getActivity(),
                    getString(R.string.title_wait),
                    getString(R.string.label_export_data),
                    true);

            LeadManager leadManager = new LeadManager(PrefManager.getAuth(getActivity()));
            leadManager.postExportCapture(mEventSetting.getId());
        } else
            UiUtils.showMessageDialog(getActivity(), R.string.confirm_no_network, R.string.error_unable_to_reach_server);
    }

    @OnClick(R.id.search_fab)
    public void onSearchFabClick(View view) {
        startActivity(new Intent(getActivity(), SearchLeadActivity.class));
    }

    @Override
    public void onLeadItemClick(JSONObject logRecord) {
        // The record's ticket_no is handed to LeadDetailActivity as EXTRA_LEAD_ID. A record
        // without it is logged and opens nothing.
        try {
            Intent intent = new Intent(getActivity(), LeadDetailActivity.class);
            intent.putExtra("EXTRA_LEAD_ID", logRecord.getString("ticket_no"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the upper-cased first character using Locale.ROOT, so "anna" lands in section A
     * whatever the device locale. An empty first name never matches here. A record with no
     * firstname key throws, is logged and is left out.
     */
    private List<JSONObject> getLogRecordsWithLetter(char letter) {
        List<JSONObject> output = new ArrayList<>();

        for (JSONObject logRecord : mLogRecordList) {
            try {
                String firstName = logRecord.getString("firstname");

                if (!firstName.isEmpty() && firstName.toUpperCase(Locale.ROOT).charAt(0) == letter)
                    output.add(logRecord);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return output;
    }

    /**
     * Takes records whose first name is empty, renaming them in place to "#" plus the ticket
     * number. It also takes records whose upper-cased first character is not a section letter. For
     * an empty name with ticket_no "1042", the record is listed as "#1042"; "7even" lands here
     * too. A missing ticket_no throws after the empty check, so that record is logged and left out
     * of every section.
     */
    private List<JSONObject> getLogRecordsWithoutLetter() {
        List<JSONObject> output = new ArrayList<>();

        for (JSONObject logRecord : mLogRecordList) {
            try {
                String firstName = logRecord.getString("firstname");

                if (firstName.isEmpty()) {
                    // This rename changes the shared JSONObject, so the detail click and a CSV
                    // export from this list see "#<ticket_no>" instead of an empty name.
                    logRecord.put("firstname",
                            "#" + logRecord.getString("ticket_no"));
                    output.add(logRecord);
                } else if (SECTION_LETTERS.indexOf(firstName.toUpperCase(Locale.ROOT).charAt(0)) < 0) {
                    output.add(logRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return output;
    }

    @Subscribe
    public void onExportResponseEvent(ExportResponseEvent event) {
        mProgressDialog.dismiss();
        // No response is a failure: an HTTP error brings no errorMsg either.
        if (event.response == null)
            UiUtils.showMessageDialog(getActivity(), R.string.confirm_fail, R.string.error_unable_to_export);
        else
            UiUtils.showMessageDialog(getActivity(), R.string.confirm_success, R.string.label_export_success);
    }

    @Subscribe
    public void onExportLeadsEvent(ExportLeadsEvent event) {
        MarshMallowPermissionUtils marshMallowPermissionUtils = new MarshMallowPermissionUtils(getActivity());
        // No export starts without storage permission. When permission is missing, only the
        // request is made here.
        if (marshMallowPermissionUtils.checkPermissionForExternalStorage())
            showExportDialog();
        else
            marshMallowPermissionUtils.requestPermissionForExternalStorage();
    }

    @Subscribe
    public void onFinishedExportLeadsEvent(FinishedExportLeadsEvent event) {
        // This event can come when no export dialog was ever opened, so the dialog is
        // null-checked.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Subscribe
    public void onRefreshDataResponseEvent(RefreshEventDataResponseEvent event) {
        // The reload needs getActivity and the bound views, which isAdded guards.
        if (this.isAdded()) {
            setupData();
            // setupData has already installed a fresh adapter. This call makes it lay out the new
            // sections.
            mLeadSectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep the bus calls paired. The subscribers
        // get events only while the fragment is resumed.
        BusProvider.getInstance().register(this);
        if (this.isAdded())
            setupData();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Writes the loaded records to a CSV file off the main thread and, on success, offers the file
     * as an email attachment. It posts FinishedExportLeadsEvent whether or not the file was made.
     */
    private class ExportAndSendLeadDataTask extends AsyncTask<Void, Void, Uri> {

        private EventSetting eventSetting;

        public ExportAndSendLeadDataTask(EventSetting eventSetting) {
            this.eventSetting = eventSetting;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Uri result = null;

            try {
                // The header is the record table's columns followed by the event's attendee
                // fields, minus bookkeeping columns, with ticket_no and rate renamed to their
                // display labels. remove drops only the first matching entry, so a name listed
                // twice keeps its second copy.
                List<String> dbFields = new ArrayList<>();
                dbFields.addAll(Arrays.asList(ProviderContract.LogRecord.FIELDS));
                // These fields come from the fragment's current setting. The file name below comes
                // from the setting passed to the task.
                dbFields.addAll(mEventSetting.getAttendeeFieldName());
                dbFields.remove("_id");
                dbFields.remove("status");
                dbFields.remove("attendee_no");
                dbFields.remove("created_at");
                dbFields.remove("updated_at");
                dbFields.set(dbFields.indexOf(
                        "ticket_no"),
                        getString(R.string.label_lead_id));
                dbFields.set(dbFields.indexOf(
                        "rate"),
                        getString(R.string.label_rating));

                // For an event code "EXPO", the file is EXPO_leads.csv.
                String fileName = eventSetting.getCode() + "_leads.csv";
                result = Uri.fromFile(CSVExportUtils.exportDB(mLogRecordList, dbFields, fileName));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stays null when writing the file or reading a record fails, and onPostExecute treats
            // null as failure.
            return result;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);

            // On failure the dialog is left open here. The FinishedExportLeadsEvent posted below
            // closes it through onFinishedExportLeadsEvent while the fragment is registered.
            if (uri != null) {
                mProgressDialog.dismiss();
                sendEmail(uri);
            } else {
                UiUtils.showMessageDialog(getActivity(), R.string.confirm_fail, R.string.error_unable_export_data);
            }
            BusProvider.getInstance().post(new FinishedExportLeadsEvent());
        }

        private void sendEmail(Uri uri) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            // The subject fills the event name into the email_subject format string. The CSV goes
            // in EXTRA_STREAM.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.email_subject), eventSetting.getEventName()));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                // When no app can take the send intent, a message with no title (0) is shown
                // instead.
                UiUtils.showMessageDialog(getActivity(), 0, R.string.error_no_mail_client);
            }
        }
    }
}
