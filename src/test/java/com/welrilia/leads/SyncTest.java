/*
 * Tests refresh, push, the profile tab and logout on MainActivity against mServer, the stub
 * service. mServer can expire tokens, break a page and record which capture pages were asked for.
 * captureOffline and storeActiveLeads write records straight through the DAO, either as one unsent
 * lead with one dirty answer or as many synced ones. The refresh tested here reloads the event
 * setting and goal, pushes unsent leads, then fetches capture pages in batches. Each next batch is
 * announced with a RefreshLeadDataEvent on the bus. Several tests pause and resume the activity
 * mid-run and check that the wait dialog closes and the result still shows.
 */
package com.welrilia.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LockerDao;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.RefreshEventDataResponseEvent;
import com.welrilia.leads.event.RefreshLeadDataEvent;
import com.welrilia.leads.event.SaveExhibitorSettingResponseEvent;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.ui.activity.GetSettingActivity;
import com.welrilia.leads.ui.activity.MainActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 17 to 20: refresh, push, profile and goal, logout; MainActivity's four-page batches. */
public class SyncTest extends AppTest {

    /** A lead captured offline: answers to two form fields, only "interest" changed. */
    private void captureOffline(String ticket) throws Exception {
        // dirty_field names only interest, so a push is expected to send form_interest but not
        // form_budget.
        dao().create(new JSONObject().put("ticket_no", ticket).put("note", "Call back")
                .put("rate", "3.0").put("form_interest", "scanners").put("form_budget", "large")
                .put("dirty_field", "interest").put("status", "unactive"));
    }

    @Test
    public void refreshReloadsSettingAndGoalPushesAndRefetches() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        EventSetting stale = PrefManager.getEventSetting(mApp);
        stale.setEventName("Old name");
        PrefManager.saveEventSetting(mApp, stale);
        // A stale event name and goal are saved first, so the refresh must visibly replace them
        // with the service's values.
        PrefManager.saveLeadGoal(mApp, 3);
        captureOffline("E101-0002");

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));
        assertEquals("Trade Expo 2024", PrefManager.getEventSetting(mApp).getEventName());
        assertEquals(25, PrefManager.getLeadGoal(mApp));
        assertEquals("Call back", serverCapture("E101-0002").get("note").getAsString());
        // Three are active afterwards: the two synced at sign-in plus E101-0002 once pushed. The
        // captured total follows the same count.
        assertEquals(3, dao().getCountByStatus("active"));
        assertEquals(3, PrefManager.getCapturedTotal(mApp));
    }

    @Test
    public void refreshRunsAgainAfterAFailureAndAfterAnExpiredSession() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        String service = System.getProperty("leads.service.url");
        // The service address is a system property read for each call. Pointing it at port 1 makes
        // the refresh fail until the old value is put back.
        System.setProperty("leads.service.url", "http://127.0.0.1:1/api/");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.error_unable_to_update));
        // A failed refresh leaves the push scheduler running; the scheduler is read from
        // mDataPushScheduler by reflection.
        assertFalse(ReflectionHelpers.<ScheduledThreadPoolExecutor>getField(main, "mDataPushScheduler")
                .isShutdown());
        System.setProperty("leads.service.url", service);
        latestDialog().dismiss();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));

        latestDialog().dismiss();
        String token = PrefManager.getAuth(mApp).getAccessToken();
        // expireTokens makes the stub refuse the current token. OK on the expiry dialog renews the
        // session, and the test polls until the stored token differs from the old one.
        mServer.expireTokens();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.title_session_expired));
        clickOk();
        waitFor(() -> !token.equals(PrefManager.getAuth(mApp).getAccessToken()));
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));
    }

    @Test
    public void refreshKeepsALeadThatTheServiceRefused() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        // The event's prefix, but no visitor of the service: the push gets 404.
        captureOffline("E101-0999");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));
        JSONObject kept = dao().getByTicketNo("E101-0999");
        assertEquals("unactive", kept.getString("status"));
        assertEquals("Call back", kept.getString("note"));
        // Still two active: the refused lead stays unactive with its note instead of being
        // dropped.
        assertEquals(2, dao().getCountByStatus("active"));
    }

    /** Synced leads on the device: a refresh counts its pages of LeadManager.LIMIT from them. */
    private void storeActiveLeads(int count) throws Exception {
        LogRecordDao dao = dao();
        // All the inserts share one transaction, so they commit once rather than row by row.
        // endTransaction commits them because setTransactionSuccessful came first.
        dao.getWritableDatabase().beginTransaction();
        for (int i = 0; i < count; i++) {
            dao.create(new JSONObject().put("ticket_no", "E101-9" + i).put("status", "active"));
        }
        dao.getWritableDatabase().setTransactionSuccessful();
        dao.getWritableDatabase().endTransaction();
    }

    @Test
    public void refreshEndsOnARefusedOrFailedPageAndWhenTheScreenIsLeft() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        // Tasks run as they start, so the pages of a batch end in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The token expires after the event data step: page 1 is refused. Once the session is
        // renewed, a refresh of an offline lead works.
        String token = PrefManager.getAuth(mApp).getAccessToken();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The token is expired only after the click has started the refresh.
        mServer.expireTokens();
        waitForDialog(string(R.string.title_session_expired));
        clickOk();
        waitFor(() -> !token.equals(PrefManager.getAuth(mApp).getAccessToken()));
        captureOffline("E101-0002");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));
        latestDialog().dismiss();

        // Pages 1 and 2: page 1 fails, page 2 ends last and works.
        storeActiveLeads(LeadManager.LIMIT + 1);
        // The stored rows make two pages, and the stub fails page 1. The refresh ends in the
        // update error even though page 2 works. Page 0 is set before the next refresh.
        mServer.breakPage(1);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.error_unable_to_update));
        mServer.breakPage(0);
        latestDialog().dismiss();

        // Leaving the screen while the event data loads closes the wait dialog.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The latest dialog right after the click is the refresh's wait dialog. Pausing and
        // resuming while the event data loads must close it and keep the scheduler alive.
        Dialog wait = ShadowDialog.getLatestDialog();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        idle();
        assertFalse(wait.isShowing());
        assertFalse(ReflectionHelpers.<ScheduledThreadPoolExecutor>getField(main, "mDataPushScheduler")
                .isShutdown());

        // Leaving it while the pages load: the result shows on return.
        captureOffline("E101-0003");
        // A one-off subscriber pauses the activity as soon as the event data answer is posted, so
        // the pages load while the screen is away. It is unregistered before resume, so it acts
        // only for this refresh.
        Object leaver = new Object() {
            @Subscribe
            public void on(RefreshEventDataResponseEvent event) {
                instrumentation.callActivityOnPause(main);
            }
        };
        BusProvider.getInstance().register(leaver);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        idle();
        BusProvider.getInstance().unregister(leaver);
        instrumentation.callActivityOnResume(main);
        waitForDialog(string(R.string.label_lead_updated));
    }

    @Test
    public void refreshFetchesPagesInBatchesOfFour() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        // 4001 leads on the device make five pages of LeadManager.LIMIT.
        storeActiveLeads(4 * LeadManager.LIMIT + 1);
        // Every RefreshLeadDataEvent posted is collected, and each carries the page the next batch
        // starts from.
        final List<Integer> nextBatches = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void on(RefreshLeadDataEvent event) {
                nextBatches.add(event.lastPage);
            }
        };
        BusProvider.getInstance().register(listener);
        int asked = mServer.capturePages().size();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForDialog(string(R.string.label_lead_updated));
        // One batch asks for pages 1 to 4 and then posts 5 as the next start, although the stored
        // rows reach page 5.
        assertEquals(List.of(1, 2, 3, 4), pagesSince(asked));
        assertEquals(List.of(5), nextBatches);

        // As if the first batch had seen 6000 captures: pages 5 and 6, then on from 9.
        asked = mServer.capturePages().size();
        latestDialog().dismiss();
        // The hand-posted event starts a batch at page 5 with a total of 6000. The test expects
        // pages 5 and 6 to be asked for. The collector sees this event's own 5, then the next
        // start 5 + 4 = 9.
        BusProvider.getInstance().post(new RefreshLeadDataEvent(5, 6000, true));
        waitForDialog(string(R.string.label_lead_updated));
        assertEquals(List.of(5, 6), pagesSince(asked));
        assertEquals(List.of(5, 5, 9), nextBatches);
    }

    /**
     * Copies the stub's list of asked pages and keeps those after the first `asked` entries. It
     * sorts them because requests may be recorded out of order.
     */
    private List<Integer> pagesSince(int asked) {
        List<Integer> pages = new ArrayList<>(mServer.capturePages());
        pages = pages.subList(asked, pages.size());
        Collections.sort(pages);
        return pages;
    }

    @Test
    public void profileSyncSendsUnsyncedLeads() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        captureOffline("E101-0002");
        select(main, R.id.action_profile);
        TextView status = main.findViewById(R.id.sync_status);
        // The status text is the unsent count, here 1, followed by the sync action label.
        assertEquals(string(R.string.label_not_sync, "1") + " " + string(R.string.action_sync),
                status.getText().toString());

        // Clicking the status pushes the unsent lead. Afterwards the lead is active and the stub
        // holds its note.
        status.performClick();
        waitForDialog(string(R.string.label_sync_success));
        assertEquals("active", dao().getByTicketNo("E101-0002").getString("status"));
        JsonObject sent = serverCapture("E101-0002");
        assertEquals("Call back", sent.get("note").getAsString());
        // Only the changed form answer is sent.
        assertEquals("scanners", sent.get("form_interest").getAsString());
        assertFalse(sent.has("form_budget"));

        // With nothing left to send, the status switches to all-synced, and a further click only
        // shows a dialog saying so.
        assertEquals(string(R.string.label_all_sync), status.getText().toString());
        status.performClick();
        idle();
        assertTrue(dialogText().contains(string(R.string.label_all_sync)));
    }

    private void enterGoal(MainActivity main, String goal) {
        // Opens the goal dialog from the profile's goal view, types the text and presses the
        // positive button.
        main.findViewById(R.id.leads_goal).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit_lead_goal)).setText(goal);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileShowsUserEventAndGoalAndSavesANewGoal() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        select(main, R.id.action_profile);
        assertEquals("Bruno Baker", text(main, R.id.username));
        assertEquals("Trade Expo 2024", text(main, R.id.event));
        assertEquals("25", text(main, R.id.leads_goal));

        enterGoal(main, "40");
        // Left while the goal is sent: the answer comes while the app is away.
        leaveUntil(main, SaveExhibitorSettingResponseEvent.class);
        // Polls until PrefManager records that the goal update went through. The profile then
        // shows 40, and the stub service holds 40 too.
        waitFor(() -> PrefManager.getLeadGoalUpdated(mApp));
        assertEquals("40", text(main, R.id.leads_goal));
        assertEquals(40, PrefManager.getLeadGoal(mApp));
        assertEquals("40", new LeadManager(PrefManager.getAuth(mApp))
                .getExhibitorSettingWithoutAsync("101").getLeadGoal());

        // Empty input, 0, and 99999999999 (past Integer.MAX_VALUE, 2147483647) are all refused,
        // and the stored goal stays 40.
        enterGoal(main, "");
        assertTrue(dialogText().contains(string(R.string.error_empty_lead_goal)));
        enterGoal(main, "0");
        assertTrue(dialogText().contains(string(R.string.error_invalid_lead_goal)));
        enterGoal(main, "99999999999");
        assertTrue(dialogText().contains(string(R.string.error_invalid_lead_goal)));
        assertEquals(40, PrefManager.getLeadGoal(mApp));
    }

    @Test
    public void logoutKeepsUnsyncedLeadsForTheNextSignIn() throws Exception {
        MainActivity main = signIn(BRUNO, MainActivity.class);
        captureOffline("E101-0002");
        select(main, R.id.action_profile);
        main.findViewById(R.id.logout).performClick();
        assertTrue(dialogText().contains(string(R.string.confirm_logout)));
        clickOk();

        next(GetSettingActivity.class);
        assertNull(PrefManager.getAuth(mApp));
        // Logout clears the session and leaves the signed-in record table empty. The table is read
        // here with no form fields at version 1.
        assertEquals(0, new LogRecordDao(mApp, new ArrayList<String>(), 1).getCount());
        // The unsent lead now sits in the locker under "EX101" and "u2", still with its ticket.
        LockerDao locker = new LockerDao(mApp, "EX101", "u2", PrefManager.getDbVersion(mApp));
        assertEquals("E101-0002", locker.getByEventId().get(0).getString("ticket_no"));

        // The logout's new task closed the signed-in screens, and the deep link opens a new one
        // over the event-code screen: none of them is subscribed any more.
        clearBus();
        signIn(BRUNO, MainActivity.class);
        // Signing in again brings the locker lead back as an unsent record with its note, and
        // empties the locker.
        JSONObject back = dao().getByTicketNo("E101-0002");
        assertEquals("unactive", back.getString("status"));
        assertEquals("Call back", back.getString("note"));
        assertTrue(locker.getByEventId().isEmpty());
    }
}
