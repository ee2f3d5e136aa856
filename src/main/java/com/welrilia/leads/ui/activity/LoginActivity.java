/*
 * Signs a user in through an OAuth authorization page shown in a WebView, then loads that user's
 * data before opening the next screen. Each step is an asynchronous request whose answer arrives
 * as an event on the Otto bus, and the matching @Subscribe handler starts the next request:
 * authorization code, access token, user info, first page of captured leads, exhibitor setting,
 * then the goal or main screen. Results are saved through PrefManager and the DAOs, and later
 * steps read the saved token, user and event setting back from there. A progress dialog opened at
 * the token exchange stays up until the chain ends in navigation, an error dialog or logout.
 */
package com.welrilia.leads.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LockerDao;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.AuthManager;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.data.remote.UserManager;
import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.AccessTokenResponseEvent;
import com.welrilia.leads.event.GetCaptureResponseEvent;
import com.welrilia.leads.event.GetExhibitorSettingResponseEvent;
import com.welrilia.leads.event.LogoutResponseEvent;
import com.welrilia.leads.event.UserInfoResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.provider.NetworkProvider;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Optional string extra; when present its value is forwarded unchanged as the login_params
     * query parameter of the authorize URL.
     */
    public static final String EXTRA_LOGIN_PARAM = "EXTRA_LOGIN_PARAM";

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.login_container)
    WebView mLoginWebView;

    /**
     * Read from PrefManager in setupData only when a connection exists; it stays null otherwise,
     * and getCaptureList then logs out instead of requesting leads.
     */
    private EventSetting mEventSetting;
    /**
     * Replaced by an instance built from the saved authentication before each logout, so logout
     * uses the stored token rather than the plain instance made in onCreate.
     */
    private AuthManager mAuthManager;
    /**
     * Created by getAccessToken and dismissed by whichever handler ends or retries the chain;
     * handlers that call dismiss rely on getAccessToken having run first.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Page requested again when a capture request returns an error; it is only read in this class,
     * so such a retry always asks for page 1.
     */
    private int currentPageOfCaptureList = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Plain instance used for the first token exchange and its retries.
        this.mAuthManager = new AuthManager();
        setupData();
        // On the bus until destroyed, so a step answered while the app is away still moves the
        // sign-in on.
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onAccessTokenResponse(AccessTokenResponseEvent event) {
        // Neither a token nor an error is reported as an invalid event id, and the chain stops at
        // that dialog.
        if (event.authentication == null && event.errorMsg == null) {
            mProgressDialog.dismiss();
            UiUtils.showMessageDialog(this, R.string.confirm_not_found, R.string.error_invalid_event_id);
        } else {
            if (event.authentication != null) {
                Authentication auth = event.authentication;
                // Creation time is backdated by 15 ms; for example at a clock of 1,000,000 ms the
                // saved value is 999,985.
                auth.setCreatedAt(System.currentTimeMillis() - 15L);
                PrefManager.saveAuth(this, auth);

                getUserInfo(event.authentication);
            } else {
                mProgressDialog.dismiss();
                // An error retries the exchange with the code the event carries; getAccessToken
                // opens a fresh progress dialog, so the old one is dismissed first.
                getAccessToken(event.leadCode);
            }
        }
    }

    @Subscribe
    public void onAccessForbiddenResponseEvent(AccessForbiddenResponseEvent event) {
        // A forbidden answer logs out with the saved token; the logout response then shows the
        // no-access dialog.
        Authentication authentication = PrefManager.getAuth(this);
        mAuthManager = new AuthManager(authentication, false);
        mAuthManager.logout();
    }

    @Subscribe
    public void onUserInfoResponseEvent(UserInfoResponseEvent event) {
        if (event.user == null && event.errorMsg == null) {
            mProgressDialog.dismiss();
            UiUtils.showMessageDialog(this, R.string.confirm_not_found, R.string.error_unable_to_get_data);
        } else {
            if (event.user != null) {
                // The user must be saved before the capture list is requested, because the last
                // capture page reads the user id back from PrefManager.
                PrefManager.saveUser(this, event.user);
                getCaptureList(1);
            } else {
                // On error the request is repeated with the saved token; each further error
                // repeats it again.
                getUserInfo(PrefManager.getAuth(this));
            }
        }
    }

    @Subscribe
    public void onGetCaptureResponseEvent(GetCaptureResponseEvent event) {
        if (event.captureResponse != null) {
            JSONObject result = event.captureResponse;
            try {
                JSONArray leads = result.getJSONArray("data");
                int leadsCount = leads.length();
                // mEventSetting is set here, since getCaptureList only sends the request when it
                // is non-null.
                List<String> attendeeFieldNames = mEventSetting.getAttendeeFieldName();
                LogRecordDao logRecordDao = new LogRecordDao(this, attendeeFieldNames, PrefManager.getDbVersion(this));
                JSONObject leadObj;
                // If a lead has neither ticket_no nor visitor_scan_value, getString throws. The
                // rest of the page is then skipped, but leads already created stay stored, and the
                // download is flagged unfinished as below.
                for (int i = 0; i < leadsCount; i++) {
                    leadObj =  leads.getJSONObject(i);
                    if (!leadObj.has("ticket_no")) {
                        // A lead without ticket_no takes its scan value as the ticket number, so
                        // each stored record has one.
                        leadObj.put("ticket_no", leadObj.getString("visitor_scan_value"));
                    }
                    leadObj.put("status", "active");
                    logRecordDao.create(leadObj);
                }

                JSONObject paginate = result.getJSONObject("paginate");
                int currentPage = paginate.getInt("current_page");
                int lastPage = paginate.getInt("last_page");
                int total = paginate.getInt("total");
                // Only one page is fetched here. With current_page 1 and last_page 3 the download
                // is marked unfinished and locker records stay in place; with 1 and 1 they are
                // moved over.
                if (currentPage < lastPage) {
                    PrefManager.saveLeadDownloadFinished(this, false);
                } else {
                    String exhibitorEventId = mEventSetting.getExhibitorEventId();
                    String userId = PrefManager.getUser(this).getId();
                    LockerDao lockerDao = new LockerDao(this, exhibitorEventId, userId, PrefManager.getDbVersion(this));
                    // Records held in the locker for this exhibitor event and user are copied into
                    // the lead log and then deleted, so each is moved once.
                    List<JSONObject> jsonObjectList = lockerDao.getByEventId();
                    if (jsonObjectList.size() > 0) {
                        for (JSONObject record : jsonObjectList) {
                            logRecordDao.create(record);
                        }
                        lockerDao.deleteByEventId();
                    }
                }
                // The total is saved whichever branch ran, and the chain moves on to the exhibitor
                // setting.
                PrefManager.saveCapturedTotal(this, total);
                getExhibitorSetting();
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed page still lets sign-in finish: the download is marked unfinished
                // and the chain continues.
                PrefManager.saveLeadDownloadFinished(this, false);
                getExhibitorSetting();
            }
        } else if (event.errorMsg != null) {
            // A capture error retries the request; a response with neither data nor error logs the
            // user out.
            getCaptureList(currentPageOfCaptureList);
        } else {
            Authentication authentication = PrefManager.getAuth(this);
            mAuthManager = new AuthManager(authentication, false);
            mAuthManager.logout();
        }
    }

    @Subscribe
    public void onGetExhibitorSettingResponseEvent(GetExhibitorSettingResponseEvent event) {
        // Last step of the chain, so the progress dialog closes here whatever the outcome.
        mProgressDialog.dismiss();
        if (event.exhibitorSetting != null) {
            String leadGoalStr = event.exhibitorSetting.getLeadGoal();
            // A goal of "0" is not saved, so the stored goal stays; with a stored 0 goToNext opens
            // the goal screen, while "50" stores 50 and opens the main screen.
            if (!leadGoalStr.equals("0")) {
                int leadGoal = Integer.parseInt(leadGoalStr);
                PrefManager.saveLeadGoal(this, leadGoal);
            }
        }
        // Sync is flagged finished even when the setting was missing or the lead download is
        // incomplete.
        PrefManager.saveSyncFinished(this, true);
        goToNext();
    }

    @Subscribe
    public void onLogoutResponseEvent(LogoutResponseEvent event) {
        mProgressDialog.dismiss();
        // Clearing WebView cookies ends the web login session, so the next authorize page does not
        // reuse it.
        resetCookie();
        showNoAccessDialog();
    }

    /********************************************************************
     * Private method
     ********************************************************************/
    private void setupData() {
        // Without a connection nothing is loaded; the dialog's retry button calls this method
        // again.
        if (!NetworkUtils.checkConnection(this)) {
            showNoNetworkDialog();
        } else {
            mEventSetting = PrefManager.getEventSetting(this);

            Uri.Builder builder = Uri.parse(NetworkProvider.getAuthBaseUrl()).buildUpon();
            builder.appendPath("oauth")
                    .appendPath("authorize")
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("event_code", mEventSetting.getCode())
                    .appendQueryParameter("client_id", "CLIENT_ID_PLACEHOLDER");
            if (getIntent().hasExtra(EXTRA_LOGIN_PARAM)) {
                builder.appendQueryParameter("login_params", getIntent().getStringExtra(EXTRA_LOGIN_PARAM));
            }
            String url = builder.build().toString();

            WebSettings webSettings = mLoginWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            // setMixedContentMode exists only from API 21, so older versions keep the WebView
            // default.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            mLoginWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mLoginWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mProgressBar.setVisibility(View.GONE);
                    // The OAuth redirect carries the authorization code as a query parameter
                    if (!isRedirected && url.contains("?code=")) {
                        // Set before the token request so later page-finished calls for the same
                        // redirect start no second exchange; the match needs code as the first
                        // query parameter, since "&code=" is not detected.
                        isRedirected = true;
                        Uri uri = Uri.parse(url);
                        String code = uri.getQueryParameter("code");
                        mLoginWebView.setVisibility(View.GONE);
                        getAccessToken(code);
                    }
                }
            });

            mLoginWebView.loadUrl(url);
        }
    }

    /**
     * Guards the single token exchange for this activity instance.
     */
    private boolean isRedirected = false;

    private void getAccessToken(String code) {
        mProgressDialog = ProgressDialog.show(this, getString(R.string.title_wait),
                getString(R.string.label_retrieve_user_info), true);
        mAuthManager.getAccessToken(code);
    }

    private void getUserInfo(Authentication authentication) {
        // A new manager per request, built from the given authentication; the answer arrives as
        // UserInfoResponseEvent.
        UserManager manager = new UserManager(authentication);
        manager.getUserInfo();
    }

    private void getCaptureList(int page) {
        // Without an event setting there is no event id to ask for, so the user is logged out
        // instead.
        if (mEventSetting != null) {
            Authentication authentication = PrefManager.getAuth(this);
            LeadManager manager = new LeadManager(authentication);
            manager.getCapture(mEventSetting.getId(), page);
        } else {
            mAuthManager.logout();
        }
    }

    private void getExhibitorSetting() {
        Authentication authentication = PrefManager.getAuth(this);
        LeadManager manager = new LeadManager(authentication);
        // Relies on mEventSetting being set, which holds because this runs only after a capture
        // response.
        manager.getExhibitorSetting(mEventSetting.getId());
    }

    private void goToNext() {
        // A stored goal of 0 means none is set, so the user is sent to set one first.
        if (PrefManager.getLeadGoal(this) == 0) {
            goToSetGoal();
        } else {
            goToMain();
        }
    }

    private void goToSetGoal() {
        Intent intent = new Intent(this, LeadsGoalActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next screen does not
        // return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void resetCookie() {
        // createInstance is needed before CookieManager on versions older than API 21; the two
        // removal calls then clear session and persistent cookies.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    private void showNoNetworkDialog() {
        // The null positive listener is replaced in onShow by a button listener, which stops the
        // dialog from closing itself, so dismissal and retry run in that order.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_no_network)
                .setMessage(R.string.error_unable_to_reach_server)
                .setPositiveButton(R.string.action_retry, null)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the buttons only once the dialog is shown, hence styling and
                // listeners are set in onShow.
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorLightGray));

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Runs the whole connection check again; if still offline a new dialog
                        // appears.
                        setupData();
                    }
                });
            }
        });
        dialog.show();
    }

    private void showNoAccessDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_no_access)
                .setMessage(R.string.confirm_unapproved_user)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The no-access path leaves sign-in for the settings screen and finishes
                        // this activity.
                        startActivity(new Intent(LoginActivity.this, GetSettingActivity.class));
                        finish();
                    }
                });
            }
        });
        dialog.show();
    }

    /********************************************************************
     * Lifecycle method
     ********************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate so no further events reach a destroyed activity.
        BusProvider.getInstance().unregister(this);
    }
}
