/*
 * Turns an event code, typed by the user or prefilled from a deep link, into a stored event
 * setting and then opens the login screen. Submitting via the keyboard Done action or the proceed
 * menu item checks the network and the text, shows a progress dialog and requests a client
 * credential. That answer comes back as a bus event, the token is saved, and a second request
 * fetches the event setting, whose answer arrives as another bus event. The progress dialog shown
 * before the first request is dismissed by whichever handler ends the chain. Events reach the
 * activity only while it is registered on the bus, between onResume and onPause.
 */
package com.welrilia.leads.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.remote.AuthManager;
import com.welrilia.leads.data.remote.EventSettingManager;
import com.welrilia.leads.event.ClientCredentialResponseEvent;
import com.welrilia.leads.event.EventSettingResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;

public class GetSettingActivity extends AppCompatActivity{

    public static final String EXTRA_LEAD_CODE = "EXTRA_LEAD_CODE";

    @BindView(R.id.event_id) EditText mLeadCode;
    @BindView(R.id.toolbar) Toolbar mToolbar;

    private Authentication mAuthentication;
    /**
     * Created in getAccessToken; both response handlers dismiss it, which ends the wait that
     * submission began.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Filled only by checkDeeplink; without a link mAction and mEmail stay null, and the
     * concatenation in generateLoginParam writes them as the text null.
     */
    private String mAction;
    private String mEmail;
    private String mEventCode;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_event);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        // Runs after ButterKnife.bind because a code from the link is appended to mLeadCode.
        checkDeeplink(getIntent());
        mAuthentication = PrefManager.getAuth(GetSettingActivity.this);
        mLeadCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false leaves the event to the default
                // handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    saveLeadCode();
                }
                return false;
            }
        });
    }

    @Subscribe
    public void onClientCredentialResponseEvent(ClientCredentialResponseEvent event) {
        // A null authentication marks a failed credential request. The token is saved before
        // getLeadSetting because that method reads it back from PrefManager.
        if(event.authentication != null) {
            PrefManager.saveClientCredential(this, event.authentication.getAccessToken());
            getLeadSetting(event.leadCode);
        }
        else {
            mProgressDialog.dismiss();
            UiUtils.showMessageDialog(GetSettingActivity.this, 0, R.string.error_unable_to_get_data);
        }
    }

    @Subscribe
    public void onEventSettingResponseEvent(EventSettingResponseEvent event) {
        mProgressDialog.dismiss();
        // Three outcomes: no setting and no error means the code was not found, a setting means
        // success, and an error alone offers the retry dialog.
        if(event.eventSetting == null && event.errorMsg == null){
            UiUtils.showMessageDialog(GetSettingActivity.this, R.string.confirm_not_found, R.string.error_invalid_event_id);
        }
        else if(event.eventSetting != null){
            PrefManager.saveEventSetting(GetSettingActivity.this, event.eventSetting);
            // The login parameter carries the code looked up, typed or from the deep link.
            mEventCode = event.eventId;
            goToNext();
        }
        else {
            // Show error message and retry button
            showErrorDialog(event.eventId);
        }
    }

    /**
     * Only a VIEW intent with data is parsed. No parameters are registered with the sanitizer, so
     * unregistered ones must be allowed or every value would be dropped; getValue gives null for a
     * missing key, so a link with only event_code=E1 leaves mAction and mEmail null and puts E1 in
     * the field.
     */
    private void checkDeeplink(Intent intent){
        String action = intent.getAction();
        String dataString = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(dataString);
            mAction = sanitizer.getValue("action");
            mEmail = sanitizer.getValue("email");
            mEventCode = sanitizer.getValue("event_code");
            // A link without the event code leaves the field empty.
            if (mEventCode != null) {
                // Appends rather than replaces, so any text already in the field stays in front of
                // the code.
                mLeadCode.append(mEventCode);
            }
        }
    }

    /**
     * Checks run in order: keyboard hidden, connection required, then non-empty text; either
     * failure shows a dialog and sends no request.
     */
    private void saveLeadCode(){
        UiUtils.hideSoftKeyboard(GetSettingActivity.this, mLeadCode);
        if (!NetworkUtils.checkConnection(GetSettingActivity.this)) {
            UiUtils.showMessageDialog(GetSettingActivity.this, R.string.confirm_no_network, R.string.error_unable_to_reach_server);
            return;
        }
        String leadCode = mLeadCode.getText().toString();
        if(leadCode.isEmpty()){
            UiUtils.showMessageDialog(GetSettingActivity.this, 0, R.string.error_empty_event_id);
            return;
        }
        getAccessToken(leadCode);
    }


    private void getAccessToken(String leadCode) {
        String title = getString(R.string.title_wait);
        String message = getString(R.string.label_retrieve_setting);
        // Indeterminate and kept open until a bus response handler dismisses it.
        mProgressDialog = ProgressDialog.show(GetSettingActivity.this, title, message, true);

        AuthManager authManager = new AuthManager();
        // The result is not returned here; it arrives later through
        // onClientCredentialResponseEvent, which passes event.leadCode on.
        authManager.getClientCredential(leadCode);
    }

    private void getLeadSetting(String eventID){
        String credential = PrefManager.getClientCredential(GetSettingActivity.this);

        EventSettingManager eventSettingManager = new EventSettingManager(credential);
        eventSettingManager.getEventSetting(eventID);
    }

    private void goToNext(){
        Intent intent = new Intent(GetSettingActivity.this, LoginActivity.class);
        intent.putExtra("EXTRA_LOGIN_PARAM", generateLoginParam());
        startActivity(intent);
    }

    private String generateLoginParam(){
        String result = "";
        // For action a, event code E1 and email x@y the text is action=a&event_code=E1&email=x@y.
        // Base64.DEFAULT wraps long output and ends it with a newline; if the encoding throws,
        // result stays empty.
        String loginParam = "action=" + mAction + "&event_code="+ mEventCode + "&email=" + mEmail;
        try {
            result = Base64.encodeToString(loginParam.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retry reuses the saved credential and calls getLeadSetting directly, without showing a new
     * progress dialog.
     */
    private void showErrorDialog(final String eventId){
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.error_unable_to_get_data)
            .setPositiveButton(R.string.action_retry, null)
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            })
            .create();

        // Dialog buttons exist only once the dialog is shown, so colors and the retry listener are
        // set in onShow. Replacing the positive button's listener bypasses the dialog's own
        // dismissal, hence the explicit dismiss.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorLightGray));
                Button retryBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                retryBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        getLeadSetting(eventId);
                    }
                });
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register and unregister are paired with resume and pause, so responses posted while the
        // activity is paused do not reach it.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_get_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_proceed) {
            saveLeadCode();
        }

        return super.onOptionsItemSelected(item);
    }
}
