/*
 * Asks for a positive whole-number lead goal, stores it on the device and, when a connection is
 * available, posts it to the server. The save menu item runs saveLeadsGoal, which validates the
 * input, saves it locally, then either posts it behind a progress dialog or marks it as changed
 * locally and moves on to the main screen. The server answer arrives as a bus event that closes
 * the dialog and either opens the main screen or offers a retry. mProgressDialog is shared by the
 * posting method and that handler.
 */
package com.welrilia.leads.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.SaveExhibitorSettingResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadsGoalActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.leads_goal)
    EditText mLeadsGoal;

    /**
     * Created by saveLeadGoalToRemote and dismissed by the response handler; each retry replaces
     * it with a new dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads_goal);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mLeadsGoal.requestFocus();
        // On the bus until destroyed, so a save answered while the app is away still closes the
        // progress dialog. Otto throws when unregistering an object that is not registered.
        BusProvider.getInstance().register(this);
    }

    /**
     * Delivered only while registered on the bus, between onCreate and onDestroy. A null response
     * means the save failed, and event.goal is handed to the retry dialog.
     */
    @Subscribe
    public void onLeadGoalResponseEvent(SaveExhibitorSettingResponseEvent event) {
        // Expects saveLeadGoalToRemote to have run first, since it dismisses the dialog created
        // there.
        mProgressDialog.dismiss();

        if (event.saveExhibitorSettingResponse != null) {
            // goToMain clears the task, so this screen is gone after a successful save.
            goToMain();
        } else {
            showErrorDialog(event.goal);
        }
    }

    private void saveLeadsGoal() {
        UiUtils.hideSoftKeyboard(this, mLeadsGoal);

        // For example "25" passes both checks and is saved as 25; an empty field and "0" are
        // rejected with different messages.
        String goal = mLeadsGoal.getText().toString();

        if (goal.isEmpty()) {
            UiUtils.showMessageDialog(this, 0, R.string.error_empty_lead_goal);
            return;
        }

        if (Integer.parseInt(goal) <= 0) {
            UiUtils.showMessageDialog(this, 0, R.string.error_invalid_lead_goal);
            return;
        }


        // The goal is saved locally before the connection check, so it is kept on the device
        // whether or not the post succeeds.
        PrefManager.saveLeadGoal(this, Integer.parseInt(goal));
        if (NetworkUtils.checkConnection(this)) {
            JSONObject leadGoal = new JSONObject();

            try {
                // The value is put as a string, so the body reads {"goal":"25"} rather than a JSON
                // number.
                leadGoal.put("goal", goal);

                saveLeadGoalToRemote(leadGoal.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // mark that lead goal is updated in the local
            PrefManager.saveLeadGoalUpdated(this, true);

            // Called right away, since no response event will come on this path.
            goToMain();
        }


    }

    private void saveLeadGoalToRemote(String goal) {
        // Stays on screen until onLeadGoalResponseEvent dismisses it.
        mProgressDialog = ProgressDialog.show(this, getString(R.string.title_wait), getString(R.string.label_save_lead_goal), true);

        EventSetting eventSetting = PrefManager.getEventSetting(this);
        Authentication auth = PrefManager.getAuth(this);

        LeadManager leadManager = new LeadManager(auth);
        // The result is not returned here; it comes back as a SaveExhibitorSettingResponseEvent on
        // the bus.
        leadManager.postExhibitorSetting(eventSetting.getId(), goal);
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task means Back from the main screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void showErrorDialog(final String leadGoal) {
        // The retry button gets a null listener here and a real one in onShow, because dialog
        // buttons exist only once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_fail)
                .setMessage(R.string.error_unable_to_save_lead_goal)
                .setPositiveButton(R.string.action_retry, null)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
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

                        // Retries post the same string again, without repeating the checks or the
                        // local save.
                        saveLeadGoalToRemote(leadGoal);
                    }
                });
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_leads_goal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only save is handled; super still runs for every item.
        if (id == R.id.action_save)
            saveLeadsGoal();

        return super.onOptionsItemSelected(item);
    }
}
