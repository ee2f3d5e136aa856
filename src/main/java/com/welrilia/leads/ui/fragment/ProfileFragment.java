/*
 * Shows the signed-in user's name, the event name, the lead goal and how many log records are
 * still unsent. setupData reads these from PrefManager and a LogRecordDao, and it runs on view
 * creation, on onRefreshFragment, and when refresh or push responses arrive on the Otto bus. A
 * goal entered in a dialog is validated and stored locally, then either posted to the server
 * behind a progress dialog or, when offline, only flagged as updated. Logout asks for confirmation
 * when records remain unsent; on a successful response, DataUtils saves unsynced data, clears data
 * and goes to login.
 */
package com.welrilia.leads.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.AuthManager;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.LogoutResponseEvent;
import com.welrilia.leads.event.PushDataRequestEvent;
import com.welrilia.leads.event.PushDataResponseEvent;
import com.welrilia.leads.event.RefreshEventDataResponseEvent;
import com.welrilia.leads.event.SaveExhibitorSettingResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.User;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.listener.RefreshFragmentListener;
import com.welrilia.leads.ui.widget.RobotoLightTextView;
import com.welrilia.leads.ui.widget.RobotoRegularTextView;
import com.welrilia.leads.utils.DataUtils;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile fragment
 */
public class ProfileFragment extends Fragment implements RefreshFragmentListener {

    @BindView(R.id.profile_container)
    LinearLayout mProfileContainer;
    @BindView(R.id.username)
    RobotoLightTextView mUsername;
    @BindView(R.id.event)
    RobotoLightTextView mEventName;
    @BindView(R.id.leads_goal)
    RobotoLightTextView mLeadGoal;
    @BindView(R.id.sync_status)
    RobotoRegularTextView mSyncStatus;

    /**
     * Reloaded on every setupData call; it supplies the event name and the attendee field name
     * that the DAO is built with.
     */
    private EventSetting mEventSetting;

    /**
     * Holds whichever progress dialog was shown last, for a goal save or a logout, so the matching
     * response handler can dismiss it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Rebuilt on every setupData call, with the current attendee field name and database version.
     */
    private LogRecordDao mLogRecordDao;

    // number of data wait to sync to server
    private int mLeftToSync = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ProfileFragment() {
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the bus until destroyed, so a goal save answered while the app is away still closes
        // the progress dialog.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, v);

        setupData();

        return v;
    }

    @Override
    public void onRefreshFragment() {
        setupData();
    }

    /**
     * A non-null response means the save worked. The goal shown is read back from PrefManager,
     * where saveLeadsGoal stored it before posting, not from the event.
     */
    @Subscribe
    public void onLeadGoalResponseEvent(SaveExhibitorSettingResponseEvent event) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (event.saveExhibitorSettingResponse != null) {
            int leadGoal = PrefManager.getLeadGoal(getActivity());
            mLeadGoal.setText(String.valueOf(leadGoal));
            PrefManager.saveLeadGoalUpdated(getActivity(), true);
        }
    }

    /**
     * Reruns setupData so the unsent count and labels reflect the reloaded data.
     */
    @Subscribe
    public void onRefreshDataResponseEvent(RefreshEventDataResponseEvent event) {
        setupData();
    }

    /**
     * After a push, setupData recounts the "unactive" records, so the sync label can switch to the
     * all-synced state.
     */
    @Subscribe
    public void onPushDataResponseEvent(PushDataResponseEvent event) {
        setupData();
    }

    @Subscribe
    public void onLogoutResponseEvent(LogoutResponseEvent event) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Unsynced data is handed to saveUnSyncDataToDb before cleanAllData runs, and only then
        // does the user leave for login.
        if (event.status) {
            // save un sync data to db
            DataUtils.saveUnSyncDataToDb(getActivity());
            DataUtils.cleanAllData(getActivity());
            DataUtils.goToLogin(getActivity());
        } else {
            UiUtils.showMessageDialog(getActivity(), 0, R.string.error_unable_to_logout);
        }
    }

    /**
     * The positive button gets a null listener in the builder and its real listener in onShow,
     * because getButton only returns the buttons once the dialog is shown. That real listener
     * dismisses the dialog itself before saving.
     */
    @OnClick(R.id.leads_goal)
    public void onLeadsGoalClick(View view) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lead_goal, null);
        final EditText editLeadGoal = dialogView.findViewById(R.id.edit_lead_goal);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorLightGray));

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(getResources().getColor(R.color.colorPrimary));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        String leadGoal = editLeadGoal.getText().toString();
                        saveLeadsGoal(leadGoal);
                    }
                });
            }
        });

        dialog.show();
    }

    @OnClick(R.id.sync_status)
    public void onSyncStatusClick(View view) {
        // Zero pending records shows only a message. Otherwise a partial push is requested on the
        // bus, and any PushDataResponseEvent that follows refreshes the label.
        if (mLeftToSync == 0) {
            UiUtils.showMessageDialog(getActivity(), 0, R.string.label_all_sync);
        } else {
            BusProvider.getInstance().post(new PushDataRequestEvent(PushDataRequestEvent.SYNC_PARTIAL));
        }
    }

    /**
     * Rejects input in three steps, each with a message dialog: empty text; text Integer.parseInt
     * cannot read, such as "abc" or "99999999999" (beyond int range); and values of zero or less.
     * For example, "12" passes as 12, while "0" and "-3" are refused.
     */
    private void saveLeadsGoal(String leadGoal) {
        if (leadGoal.isEmpty()) {
            UiUtils.showMessageDialog(getActivity(), 0, R.string.error_empty_lead_goal);
            return;
        }

        int goal;
        try {
            goal = Integer.parseInt(leadGoal);
        } catch (NumberFormatException e) {
            UiUtils.showMessageDialog(getActivity(), 0, R.string.error_invalid_lead_goal);
            return;
        }

        if (goal <= 0) {
            UiUtils.showMessageDialog(getActivity(), 0, R.string.error_invalid_lead_goal);
            return;
        }

        // Stored locally before the connection check, so both the online and offline paths keep
        // the value, and onLeadGoalResponseEvent can read it back.
        PrefManager.saveLeadGoal(getActivity(), goal);

        if (NetworkUtils.checkConnection(getActivity())) {
            JSONObject exhibitorSetting = new JSONObject();
            try {
                // The typed text, not the parsed int, goes into the JSON as a string value.
                exhibitorSetting.put("goal", leadGoal);

                saveLeadGoalToRemote(exhibitorSetting.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, no request is made; the updated flag is set and the label shows the typed
            // text at once.
            PrefManager.saveLeadGoalUpdated(getActivity(), true);

            mLeadGoal.setText(leadGoal);
        }
    }
    /**
     * Shows an indeterminate progress dialog, then posts the setting for the stored event's id
     * using the saved authentication. onLeadGoalResponseEvent dismisses the dialog when its
     * response event is posted.
     */
    private void saveLeadGoalToRemote(String leadSetting) {
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.title_wait),
                getString(R.string.label_save_lead_goal), true);

        EventSetting eventSetting = PrefManager.getEventSetting(getActivity());
        Authentication authentication = PrefManager.getAuth(getActivity());
        LeadManager leadManager = new LeadManager(authentication);
        leadManager.postExhibitorSetting(eventSetting.getId(), leadSetting);
    }

    /**
     * With nothing pending, logout needs a connection and otherwise only shows an error. With
     * records pending, the confirm dialog leads straight to logout without that check.
     */
    @OnClick(R.id.logout)
    public void onLogoutClick(View view) {
        if (mLeftToSync == 0) {
            if (!NetworkUtils.checkConnection(getActivity())) {
                UiUtils.showMessageDialog(getActivity(), R.string.confirm_no_network,
                        R.string.error_unable_to_reach_server);
            } else {
                logout();
            }
        } else {
            // confirm to continue when left data to be sync
            showConfirmDialog();
        }
    }

    /**
     * Also refreshes mLeftToSync, which the sync-status and logout clicks branch on.
     */
    private void setupData() {
        mEventSetting = PrefManager.getEventSetting(getActivity());

        User user = PrefManager.getUser(getActivity());
        // String concatenation turns a null first or last name into the text "null", which
        // replaceAll removes before display.
        String username = user.getFirstname() + " " + user.getLastname();
        // Appending "" converts the int goal to a String; likewise, a null event name becomes the
        // text "null".
        String leadGoal = PrefManager.getLeadGoal(getActivity()) + "";
        String eventName = mEventSetting.getEventName() + "";

        mUsername.setText(username.replaceAll("null", ""));
        mEventName.setText(eventName);
        mLeadGoal.setText(leadGoal);

        // log record data handler
        mLogRecordDao = new LogRecordDao(getActivity(),
                mEventSetting.getAttendeeFieldName(), PrefManager.getDbVersion(getActivity()));

        // Records with status "unactive" are the ones counted as not yet synced.
        mLeftToSync = mLogRecordDao.getCountByStatus("unactive");

        if (mLeftToSync == 0) {
            mSyncStatus.setText(getString(R.string.label_all_sync));
            mSyncStatus.setTextColor(getResources().getColor(R.color.colorGreen));
        } else {
            // unsynced count followed by an underlined sync action
            String description = String.format(getString(R.string.label_not_sync), mLeftToSync + "");
            String actionSync = getString(R.string.action_sync);
            String message = description + " " + actionSync;

            SpannableString spanString = new SpannableString(message);
            // The underline and color cover only the trailing action text. For example, if the
            // message were 17 characters and the action 4, both spans would run from index 13 to
            // 17.
            spanString.setSpan(new UnderlineSpan(), message.length() - actionSync.length(),
                    message.length(), 0);
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPrimary)),
                    message.length() - actionSync.length(), message.length(), 0);

            mSyncStatus.setText(spanString);
            // Sets the red base color for the whole label; the ForegroundColorSpan still keeps the
            // action part in the primary color.
            mSyncStatus.setTextColor(getResources().getColor(R.color.colorRed));
        }
    }

    /**
     * Shows an indeterminate progress dialog and starts the logout with the saved authentication.
     * onLogoutResponseEvent dismisses the dialog and acts on the reported status.
     */
    private void logout() {
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.title_wait),
                getString(R.string.label_logging_out), true);

        Authentication authentication = PrefManager.getAuth(getActivity());
        AuthManager authManager = new AuthManager(authentication, false);
        authManager.logout();
    }

    /**
     * Uses the same onShow pattern as the goal dialog: the confirm button is colored red and its
     * listener dismisses the dialog, then calls logout.
     */
    private void showConfirmDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.title_no_sync_data)
            .setMessage(R.string.confirm_logout)
            .setPositiveButton(R.string.action_confirm_logout, null)
            .setNegativeButton(R.string.action_cancel_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorLightGray));

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(getResources().getColor(R.color.colorRed));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        logout();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Unregisters from the bus, pairing the registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.getInstance().unregister(this);
    }

}
