/*
 * Robolectric tests that drive the account flow against the base class's test server. They cover
 * entering or deep-linking an event code, the sign-in page and its token, the lead-goal screen,
 * the main screen's tabs, the lead download service and access-token refresh. Each test starts
 * screens, presses keys or menu items, then waits for dialogs or stored preferences. Several
 * change the server's behaviour mid-test to reach error branches: expired tokens, a missing
 * paginate object, one-capture pages, an unknown event or a wrong base url. Helpers at the end run
 * the recorded download service and rewrite the stored sign-in.
 */
package com.welrilia.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LockerDao;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.AccessTokenResponseEvent;
import com.welrilia.leads.event.SaveExhibitorSettingResponseEvent;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.service.DownloadLeadsService;
import com.welrilia.leads.ui.activity.GetSettingActivity;
import com.welrilia.leads.ui.activity.LeadsGoalActivity;
import com.welrilia.leads.ui.activity.LoginActivity;
import com.welrilia.leads.ui.activity.MainActivity;
import com.welrilia.leads.ui.fragment.HomeFragment;
import com.welrilia.leads.ui.fragment.KioskSettingFragment;
import com.welrilia.leads.ui.fragment.LeadListFragment;
import com.welrilia.leads.ui.fragment.ProfileFragment;
import com.welrilia.leads.utils.AccessTokenUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 (mistakes), 3, 4 (refusal), 5, 6, 7 and 23: event code to main screen, download, token. */
public class AccountTest extends AppTest {

    /**
     * The done key alone must move on to LoginActivity, with the fetched setting already saved in
     * preferences by then.
     */
    @Test
    public void eventCodeWithDoneKeyStoresSettingAndOpensLogin() throws Exception {
        EditText code = eventCodeScreen().findViewById(R.id.event_id);
        code.setText(EVENT_CODE);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        next(LoginActivity.class);
        assertEquals("Trade Expo 2024", PrefManager.getEventSetting(mApp).getEventName());
    }

    @Test
    public void eventCodeMistakesShowTheirDialogs() throws Exception {
        // The field starts empty, so the first done shows the empty-code dialog at once, with no
        // wait.
        EditText code = eventCodeScreen().findViewById(R.id.event_id);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(dialogText().contains(string(R.string.error_empty_event_id)));
        // An unknown code goes to the service, and its not-found answer arrives later, hence
        // waiting for the dialog.
        code.setText("NOPE99");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForDialog(string(R.string.error_invalid_event_id));
        assertTrue(dialogText().contains(string(R.string.confirm_not_found)));
        // Offline, a valid code stops at the no-network dialog; after idling, no screen has been
        // started.
        offline();
        code.setText(EVENT_CODE);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(dialogText().contains(string(R.string.confirm_no_network)));
        idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void deepLinkFillsCodeAndPassesLoginParamToSignInPage() throws Exception {
        // A deep link carrying a user's email fills the code field. Proceeding must pass a Base64
        // login parameter holding action, code and email, and the WebView's loaded url must carry
        // that same value as login_params.
        GetSettingActivity setting = (GetSettingActivity) resolve(deepLink(BRUNO));
        assertEquals(EVENT_CODE, ((EditText) setting.findViewById(R.id.event_id)).getText().toString());
        shadowOf(setting).clickMenuItem(R.id.action_proceed);
        LoginActivity login = next(LoginActivity.class);
        String param = login.getIntent().getStringExtra(LoginActivity.EXTRA_LOGIN_PARAM);
        assertEquals("action=login&event_code=" + EVENT_CODE + "&email=" + BRUNO,
                new String(Base64.getMimeDecoder().decode(param), StandardCharsets.UTF_8).trim());
        WebView web = login.findViewById(R.id.login_container);
        assertEquals(param, Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("login_params"));

        // A link without the event code opens the screen with the field empty.
        GetSettingActivity bare = (GetSettingActivity) resolve(new Intent(Intent.ACTION_VIEW,
                Uri.parse("welrilialeads://event?action=login&email=" + BRUNO)));
        assertEquals("", ((EditText) bare.findViewById(R.id.event_id)).getText().toString());
    }

    @Test
    public void refusedTokenShowsNoAccessThenEventCodeScreen() throws Exception {
        GetSettingActivity setting = (GetSettingActivity) resolve(deepLink(BRUNO));
        shadowOf(setting).clickMenuItem(R.id.action_proceed);
        // Plays the service refusing the token it has just issued: registered before LoginActivity,
        // this hears the token first and expires it before the app's user-info call.
        Object refuser = new Object() {
            @Subscribe
            public void onToken(AccessTokenResponseEvent event) {
                mServer.expireTokens();
            }
        };
        BusProvider.getInstance().register(refuser);
        try {
            finishSignInPage(next(LoginActivity.class));
            waitForDialog(string(R.string.confirm_unapproved_user));
        } finally {
            BusProvider.getInstance().unregister(refuser);
        }
        // The refusal shows the unapproved-user dialog with the no-access text, and its OK returns
        // to the event-code screen.
        assertTrue(dialogText().contains(string(R.string.confirm_no_access)));
        clickOk();
        next(GetSettingActivity.class);
    }

    @Test
    public void signInEndsItsWaitOnAUserErrorAndGoesOnWhileAwayAndPastAnOddCapturePage()
            throws Exception {
        GetSettingActivity setting = (GetSettingActivity) resolve(deepLink(BRUNO));
        shadowOf(setting).clickMenuItem(R.id.action_proceed);
        LoginActivity login = next(LoginActivity.class);
        // The user-info request fails with neither user nor message (404 here).
        System.setProperty("leads.service.url", mServer.baseUrl() + "gone/");
        finishSignInPage(login);
        // The failed user-info call must end the sign-in wait: an error dialog shows and no
        // progress dialog is left open.
        waitForDialog(string(R.string.error_unable_to_get_data));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }

        // The user leaves during the sign-in, whose captures come without their paginate object.
        clearBus();
        // The base url is restored before the second sign-in so its requests reach the API again.
        System.setProperty("leads.service.url", mServer.baseUrl() + "api/");
        mServer.dropPaginate();
        setting = (GetSettingActivity) resolve(deepLink(BRUNO));
        shadowOf(setting).clickMenuItem(R.id.action_proceed);
        login = next(LoginActivity.class);
        finishSignInPage(login);
        // leaveUntil keeps the screen away until the token event is posted; MainActivity must
        // still open afterwards.
        leaveUntil(login, AccessTokenResponseEvent.class);
        next(MainActivity.class);
        // Captures without a paginate object leave the download-finished flag false.
        assertFalse(PrefManager.getLeadDownloadFinished(mApp));
    }

    @Test
    public void leadGoalIsStoredAndSentThenMainOpens() throws Exception {
        LeadsGoalActivity screen = signIn(ALICE, LeadsGoalActivity.class);
        ((EditText) screen.findViewById(R.id.leads_goal)).setText("30");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The user leaves the app while the goal is sent and comes back after the answer.
        leaveUntil(screen, SaveExhibitorSettingResponseEvent.class);
        next(MainActivity.class);
        // The goal is stored locally as an int and on the service as the text entered.
        assertEquals(30, PrefManager.getLeadGoal(mApp));
        assertEquals("30", serverGoal());
    }

    @Test
    public void leadGoalMistakesShowMessagesAndOfflineGoalIsSentOnRefresh() throws Exception {
        LeadsGoalActivity screen = signIn(ALICE, LeadsGoalActivity.class);
        EditText goal = screen.findViewById(R.id.leads_goal);
        // Each pair is an input and the message it must show; empty and zero are both refused, and
        // neither is stored.
        String[][] cases = {{"", string(R.string.error_empty_lead_goal)},
                {"0", string(R.string.error_invalid_lead_goal)}};
        for (String[] mistake : cases) {
            goal.setText(mistake[0]);
            shadowOf(screen).clickMenuItem(R.id.action_save);
            assertTrue(mistake[0], dialogText().contains(mistake[1]));
            // Dismissing the dialog means each case starts with no dialog open.
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(0, PrefManager.getLeadGoal(mApp));
        // Offline, the goal is still stored and MainActivity opens. The updated flag records the
        // pending send, while the service keeps its old value of 0.
        offline();
        goal.setText("12");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        MainActivity main = next(MainActivity.class);
        assertEquals(12, PrefManager.getLeadGoal(mApp));
        assertTrue(PrefManager.getLeadGoalUpdated(mApp));
        assertEquals("0", serverGoal());

        // Back online, a refresh from the main screen sends the pending goal and clears the flag.
        online();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));
        assertEquals("12", serverGoal());
        assertFalse(PrefManager.getLeadGoalUpdated(mApp));
    }

    @Test
    public void mainScreenShowsEventTabsSwitchAndBackGoesHomeThenCloses() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        assertEquals("Trade Expo 2024", main.getSupportActionBar().getTitle());
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        // Tab ids and the fragment each must show are paired by index.
        int[] ids = {R.id.action_kiosk, R.id.action_lead, R.id.action_profile, R.id.action_home};
        Class<?>[] screens = {KioskSettingFragment.class, LeadListFragment.class, ProfileFragment.class,
                HomeFragment.class};
        for (int i = 0; i < ids.length; i++) {
            tabs.setSelectedItemId(ids[i]);
            assertEquals(screens[i], shownFragment(main));
        }
        // From the leads tab, back goes to home and checks its tab rather than closing; a second
        // back from home finishes the activity.
        tabs.setSelectedItemId(R.id.action_lead);
        main.onBackPressed();
        assertEquals(HomeFragment.class, shownFragment(main));
        assertTrue(tabs.getMenu().findItem(R.id.action_home).isChecked());
        // The refresh reaches the home screen, not the leads screen that back removed.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstDownloadStoresCapturesAndLockerRecordsThenRefreshesHome() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        LogRecordDao leads = dao();
        // Sign-in stored page 1 already; the download must bring the captures on its own.
        leads.delete();
        // A locker record for this exhibitor event and user; the download must move it into the
        // leads table and leave the locker empty.
        LockerDao locker = new LockerDao(mApp, "EX101", "u2", PrefManager.getDbVersion(mApp));
        locker.create(new JSONObject().put("ticket_no", "E101-0004").put("status", "unactive"));
        // Pages of one capture: the download asks for pages 1 and 2.
        mServer.setPageSize(1);
        IntentServiceController<DownloadLeadsService> download = runDownload();
        waitFor(() -> PrefManager.getLeadDownloadFinished(mApp));
        TreeMap<String, String> stored = new TreeMap<>();
        for (JSONObject record : leads.get()) {
            stored.put(record.getString("ticket_no"), record.getString("status"));
        }
        // TreeMap sorts by ticket: the two downloaded captures plus the locker record, which keeps
        // its unactive status.
        assertEquals("{E101-0001=active, E101-0003=active, E101-0004=unactive}", stored.toString());
        assertTrue(locker.getByEventId().isEmpty());
        // The home screen's count covers all three stored records.
        assertEquals("3", text(main, R.id.capture_count));

        // The same service, started again, downloads from the first page again.
        int asked = mServer.capturePages().size();
        download.handleIntent();
        // Only the pages asked for since the count was taken are compared, so earlier requests do
        // not matter.
        assertEquals(List.of(1, 2), mServer.capturePages().subList(asked, mServer.capturePages().size()));
    }

    @Test
    public void destroyedMainStopsItsPeriodicPushAndDownloadListener() throws Exception {
        signIn(BRUNO, MainActivity.class);
        // The receiver map of LocalBroadcastManager is read by reflection to count registered
        // receivers.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(mApp), "mReceivers");
        int before = receivers.size();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // A second main screen adds one receiver and removes it on destroy, and its push scheduler
        // ends up shut down.
        assertEquals(before + 1, receivers.size());
        second.pause().stop().destroy();
        assertEquals(before, receivers.size());
        assertTrue(ReflectionHelpers.<ScheduledThreadPoolExecutor>getField(second.get(), "mDataPushScheduler")
                .isShutdown());
    }

    @Test
    public void downloadRefusedShowsAccessDialogWhoseOkRefreshesTokenAndFailureShowsFailDialog()
            throws Exception {
        signIn(BRUNO, MainActivity.class);
        // The intent is peeked, not taken, so runDownload can still consume it and the same intent
        // can be replayed later.
        Intent service = shadowOf(mApp).peekNextStartedService();
        String token = PrefManager.getAuth(mApp).getAccessToken();
        mServer.expireTokens();
        runDownload();
        waitForDialog(string(R.string.title_session_expired));
        clickOk();
        // OK on the session dialog must bring a new access token into preferences.
        waitFor(() -> !token.equals(PrefManager.getAuth(mApp).getAccessToken()));
        // With the server stopped, the replayed download must fail with the fail dialog and leave
        // the finished flag false.
        mServer.stop();
        Robolectric.buildIntentService(DownloadLeadsService.class, service).create().handleIntent();
        waitForDialog(string(R.string.error_unable_to_download_captured));
        assertTrue(dialogText().contains(string(R.string.confirm_fail)));
        assertFalse(PrefManager.getLeadDownloadFinished(mApp));
    }

    @Test
    public void downloadHttpErrorShowsFailDialog() throws Exception {
        signIn(BRUNO, MainActivity.class);
        // An event the service does not know: it answers the captures request with 404.
        EventSetting setting = PrefManager.getEventSetting(mApp);
        setting.setId("999");
        PrefManager.saveEventSetting(mApp, setting);
        runDownload();
        waitForDialog(string(R.string.error_unable_to_download_captured));
        assertFalse(PrefManager.getLeadDownloadFinished(mApp));
    }

    @Test
    public void expiredTokenIsRefreshedWhenMainStarts() throws Exception {
        signIn(BRUNO, MainActivity.class);
        Authentication old = PrefManager.getAuth(mApp);
        // The stored sign-in is made old while its refresh token stays valid, so starting
        // MainActivity must refresh it.
        expireStoredAuth(old.getRefreshToken());
        startFromLauncher(MainActivity.class);
        waitFor(() -> !old.getAccessToken().equals(PrefManager.getAuth(mApp).getAccessToken()));
        assertFalse(AccessTokenUtils.isAccessTokenExpired(mApp, PrefManager.getAuth(mApp)));
    }

    @Test
    public void refusedTokenRefreshShowsFailDialog() throws Exception {
        signIn(BRUNO, MainActivity.class);
        // A refresh token the server does not know makes the refresh fail, shown as the
        // update-failed dialog.
        expireStoredAuth("bogus");
        startFromLauncher(MainActivity.class);
        waitForDialog(string(R.string.error_unable_to_update));
        assertTrue(dialogText().contains(string(R.string.confirm_fail)));
    }

    private GetSettingActivity eventCodeScreen() throws Exception {
        return startFromLauncher(GetSettingActivity.class);
    }

    private static Class<?> shownFragment(MainActivity main) {
        // Pending work runs first so the container holds the fragment just selected.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass();
    }

    /** Runs the DownloadLeadsService that MainActivity started (recorded, not run, here). */
    private IntentServiceController<DownloadLeadsService> runDownload() {
        // getNextStartedService removes the recorded start, so each call consumes one; the class
        // check fails the test if another service was started first.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(DownloadLeadsService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildIntentService(DownloadLeadsService.class, intent).create().handleIntent();
    }

    /** The goal the service holds for the signed-in exhibitor. */
    private String serverGoal() throws Exception {
        return new LeadManager(PrefManager.getAuth(mApp)).getExhibitorSettingWithoutAsync("101").getLeadGoal();
    }

    /** Stores the sign-in as received long ago, with the given refresh token. */
    private void expireStoredAuth(String refreshToken) {
        Gson gson = new Gson();
        // The stored object is edited as JSON, so these property names must match those Gson uses
        // for Authentication's fields.
        JsonObject auth = gson.toJsonTree(PrefManager.getAuth(mApp)).getAsJsonObject();
        // A creation time near -4.6e18 ms leaves created_at plus expires-in times 1000 far below
        // the current time, so isAccessTokenExpired reports true for any realistic lifetime.
        auth.addProperty("created_at", Long.MIN_VALUE / 2);
        auth.addProperty("refresh_token", refreshToken);
        PrefManager.saveAuth(mApp, gson.fromJson(auth, Authentication.class));
    }
}
