/*
 * Runs the main screen of the leads app: a toolbar, a bottom bar that swaps four tab fragments,
 * and a one-time lead download started in a service whose local broadcast is handled here. The
 * refresh menu action runs RefreshEventDataTask; its response event deletes synced leads and
 * starts fetching lead pages in batches of up to four parallel FetchLeadDataTasks. The task that
 * ends a batch last posts a RefreshLeadDataEvent, which starts the next batch until the pages run
 * out. The periodic push scheduler from DataUpdateUtils is shut down while a refresh or a manual
 * push runs and is created again when either ends. The bus is registered only between onResume and
 * onPause, and onPause cancels the refresh and push tasks.
 */
package com.welrilia.leads.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrilia.leads.R;
import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.event.AccessForbiddenResponseEvent;
import com.welrilia.leads.event.ExportLeadsEvent;
import com.welrilia.leads.event.PushDataRequestEvent;
import com.welrilia.leads.event.PushDataResponseEvent;
import com.welrilia.leads.event.RefreshEventDataResponseEvent;
import com.welrilia.leads.event.RefreshHomeScreenDataEvent;
import com.welrilia.leads.event.RefreshLeadDataEvent;
import com.welrilia.leads.event.RefreshTokenRequestEvent;
import com.welrilia.leads.event.RefreshTokenResponseEvent;
import com.welrilia.leads.exception.AccessForbiddenException;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.provider.BusProvider;
import com.welrilia.leads.service.DownloadLeadsService;
import com.welrilia.leads.ui.fragment.HomeFragment;
import com.welrilia.leads.ui.fragment.KioskSettingFragment;
import com.welrilia.leads.ui.fragment.LeadListFragment;
import com.welrilia.leads.ui.fragment.ProfileFragment;
import com.welrilia.leads.ui.listener.RefreshFragmentListener;
import com.welrilia.leads.ui.task.PushDataTask;
import com.welrilia.leads.ui.task.RefreshEventDataTask;
import com.welrilia.leads.utils.AccessTokenUtils;
import com.welrilia.leads.utils.DataUpdateUtils;
import com.welrilia.leads.utils.MarshMallowPermissionUtils;
import com.welrilia.leads.utils.NetworkUtils;
import com.welrilia.leads.utils.UiUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Action the download receiver in onCreate filters on; each broadcast carries one of the three
     * status values below under EXTRA_BROADCAST_STATUS.
     */
    public static final String BROADCAST_ACTION = "com.welrilia.leads.BROADCAST";

    public static final String EXTRA_BROADCAST_STATUS = "EXTRA_BROADCAST_STATUS";

    public static final String BROADCAST_SUCCESS = "BROADCAST_SUCCESS";

    public static final String BROADCAST_FAIL = "BROADCAST_FAIL";

    public static final String BROADCAST_ACCESS_FORBIDDEN = "BROADCAST_ACCESS_FORBIDDEN";

    /**
     * The four tab tags are stored in currentFragmentName; the menu and the back button read that
     * tag.
     */
    private static final String HOME = "HOME";

    private static final String KIOSK = "KIOSK";

    private static final String LEAD = "LEAD";

    private static final String PROFILE = "PROFILE";

    /**
     * Empty only until setupBottomNavigation switches to HOME during onCreate.
     */
    private String currentFragmentName = "";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.bottom_navigation_view)
    BottomNavigationView mBottomNavigationView;

    @BindView(R.id.download_status_container)
    LinearLayout mDownloadStatusContainer;

    private ProgressDialog mProgressDialog;

    /**
     * Cast to RefreshFragmentListener after a successful event-data refresh, so every tab fragment
     * has to implement that interface.
     */
    private Fragment currentFragment;

    /**
     * Non-null while a refresh runs; refreshData starts no second one until the field is cleared.
     */
    private RefreshEventDataTask mRefreshEventDataTask;

    /**
     * Non-null while a manual push runs; pushData uses it the same way to block a second push.
     */
    private PushDataTask mPushDataTask;

    /**
     * Tasks of the current page batch that have started and not yet finished; the task that
     * empties the list reports the batch.
     */
    private List<FetchLeadDataTask> mFetchLeadDataTasks = new ArrayList<>();

    /**
     * Written on a background thread in doInBackground and read on the main thread once the batch
     * list is empty.
     */
    private boolean isTokenExpired = false;

    /** Set by a failed page of the running batch, so the batch fails whichever task ends last. */
    private boolean isLeadFetchFailed = false;

    /** The result of the last batch, kept until it is handled, also when it came while paused. */
    private RefreshLeadDataEvent mRefreshLeadDataEvent;

    /**
     * Kept so onDestroy can unregister it; it stays null when the download had already finished.
     */
    private BroadcastReceiver mDownloadReceiver;

    /**
     * Replaced by a new instance each time DataUpdateUtils.updateTimely is called, so shutting it
     * down stops only the current one.
     */
    private ScheduledThreadPoolExecutor mDataPushScheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        EventSetting eventSetting = PrefManager.getEventSetting(this);

        getSupportActionBar().setTitle(eventSetting.getEventName());
        checkPermission();
        setupBottomNavigation();
        // The periodic push starts before any refresh or push; both shut it down while they run.
        mDataPushScheduler = DataUpdateUtils.updateTimely(this);

        // The finished flag is saved only on a success broadcast, so after a failure the download
        // runs again the next time the activity is created.
        if (!PrefManager.getLeadDownloadFinished(this)) {
            mDownloadStatusContainer.setVisibility(View.VISIBLE);

            Toast.makeText(MainActivity.this, getString(R.string.label_download_lead), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(MainActivity.this, DownloadLeadsService.class);
            startService(intent);

            // Register the receiver to watch when the leads are downloaded
            IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String broadcastStatus = intent.getStringExtra(EXTRA_BROADCAST_STATUS);

                    // The status bar is hidden for every outcome, including an unrecognised
                    // status.
                    hideDownloadStatusContainer();

                    if (broadcastStatus.equals(BROADCAST_SUCCESS)) {
                        PrefManager.saveLeadDownloadFinished(MainActivity.this, true);

                        // Refresh the home screen to show updated lead list
                        BusProvider.getInstance().post(new RefreshHomeScreenDataEvent());
                    } else if (broadcastStatus.equals(BROADCAST_FAIL)) {
                        // Dialog to inform user that there is an error in downloading the lead list
                        UiUtils.showMessageDialog(MainActivity.this, R.string.confirm_fail, R.string.error_unable_to_download_captured);
                    } else if (broadcastStatus.equals(BROADCAST_ACCESS_FORBIDDEN)) {
                        UiUtils.showAccessForbiddenDialog(MainActivity.this);
                    }
                }
            }, intentFilter);
        }

        Authentication auth = PrefManager.getAuth(this);

        // Refresh access token if it is expired
        if (AccessTokenUtils.isAccessTokenExpired(this, auth)) {
            // The progress dialog shown here is closed in onRefreshTokenResponseEvent or
            // onAccessForbiddenResponseEvent.
            refreshToken(auth);
        }
    }

    @Subscribe
    public void onRefreshDataResponseEvent(RefreshEventDataResponseEvent event) {
        if (event.result) {
            mRefreshEventDataTask = null;

            LogRecordDao logRecordDao = new LogRecordDao(this,
                    PrefManager.getEventSetting(this).getAttendeeFieldName(),
                    PrefManager.getDbVersion(this));
            // Counted before the deletion below, so the first batch is sized from the local row
            // count; with 0 rows lastPage is 0 and refreshLeadData fetches nothing and finishes at
            // once.
            int total = logRecordDao.getCount();
            int lastPage = total == 0? 0 : 1;

            // Delete the stale synced leads once, before the first batch of pages. Leads still
            // waiting to be pushed stay.
            logRecordDao.deleteByStatus("active");

            // The current tab is told to refresh after the deletion and before any page is
            // fetched.
            if (currentFragment != null) {
                ((RefreshFragmentListener) currentFragment).onRefreshFragment();
            }

            // Refresh lead data
            refreshLeadData(lastPage, total);
        } else {
            // On failure the dialog closes and endRefresh clears the task and restarts the
            // periodic push.
            mProgressDialog.dismiss();
            endRefresh();
            UiUtils.showMessageDialog(this, R.string.confirm_fail, R.string.error_unable_to_update);
        }
    }

    @Subscribe
    public void onRefreshLeadDataResponseEvent(RefreshLeadDataEvent event) {
        // Cleared first so onResume does not replay an event already handled.
        mRefreshLeadDataEvent = null;
        if (event.status) {
            // The next batch starts at event.lastPage, and the page count now comes from the
            // server's paginate total.
            refreshLeadData(event.lastPage, event.total);
        } else {
            mProgressDialog.dismiss();
            endRefresh();
            UiUtils.showMessageDialog(this, R.string.confirm_fail, R.string.error_unable_to_update);
        }
    }

    @Subscribe
    public void onRefreshTokenRequestEvent(RefreshTokenRequestEvent event) {
        Authentication auth = PrefManager.getAuth(this);
        refreshToken(auth);
    }

    @Subscribe
    public void onRefreshTokenResponseEvent(RefreshTokenResponseEvent event) {
        // A null check comes first because this handler cannot rely on a dialog having been shown.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (event.authentication != null) {
            Authentication authentication = event.authentication;
            authentication.setCreatedAt(System.currentTimeMillis() - 15); // Backdate the creation time by 15 milliseconds
            PrefManager.saveAuth(this, authentication);
        } else {
            UiUtils.showMessageDialog(this, R.string.confirm_fail, R.string.error_unable_to_update);
        }
    }

    @Subscribe
    public void onPushDataRequestEvent(PushDataRequestEvent event) {
        pushData();
    }

    @Subscribe
    public void onPushDataResponseEvent(PushDataResponseEvent event) {
        mProgressDialog.dismiss();
        mPushDataTask = null;
        mDataPushScheduler = DataUpdateUtils.updateTimely(this);

        if (event.result) {
            UiUtils.showMessageDialog(this, R.string.confirm_success, R.string.label_sync_success);
        } else {
            UiUtils.showMessageDialog(this, R.string.confirm_fail, R.string.error_unable_to_sync);
        }
    }

    @Subscribe
    public void onAccessForbiddenResponseEvent(AccessForbiddenResponseEvent event) {
        // Dismiss the dialog if it is showing when the access token expired
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Clears only the refresh task; a running push keeps mPushDataTask set.
        endRefresh();

        UiUtils.showAccessForbiddenDialog(this);
    }

    /**
     * Lets a failed or refused refresh be started again, with the periodic push that refreshData
     * shut down.
     */
    private void endRefresh() {
        mRefreshEventDataTask = null;
        // A scheduler that is still running is kept rather than replaced by a second one.
        if (mDataPushScheduler.isShutdown()) {
            mDataPushScheduler = DataUpdateUtils.updateTimely(this);
        }
    }

    private void setupBottomNavigation() {
        ViewCompat.setElevation(mBottomNavigationView, 10);
        // Home is shown first on every creation.
        currentFragment = HomeFragment.newInstance();
        switchFragment(currentFragment, HOME);

        mBottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each tap builds a new fragment instance, even when the tapped tab is
                        // already shown.
                        switch (item.getItemId()) {
                            case R.id.action_kiosk:
                                currentFragment = KioskSettingFragment.newInstance();
                                switchFragment(currentFragment, KIOSK);
                                break;
                            case R.id.action_lead:
                                currentFragment = LeadListFragment.newInstance();
                                switchFragment(currentFragment, LEAD);
                                break;
                            case R.id.action_profile:
                                currentFragment = ProfileFragment.newInstance();
                                switchFragment(currentFragment, PROFILE);
                                break;
                            case R.id.action_home:
                                currentFragment = HomeFragment.newInstance();
                                switchFragment(currentFragment, HOME);
                                break;
                        }
                        // Returning true lets the bar mark the tapped item as selected.
                        return true;
                    }
                });
    }

    private void switchFragment(Fragment fragment, String currentFragmentName) {
        // The tag is set before invalidateOptionsMenu so that onCreateOptionsMenu sees the new tab
        // when the menu is rebuilt.
        this.currentFragmentName = currentFragmentName;

        // Show export icon in menu when lead tab is clicked
        invalidateOptionsMenu();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * Check Permission of External Data
     * Check Permission of Camera
     */
    private void checkPermission() {
        MarshMallowPermissionUtils marshMallowPermissionUtils = new MarshMallowPermissionUtils(this);
        if (!marshMallowPermissionUtils.checkPermissionForExternalStorage()) {
            marshMallowPermissionUtils.requestPermissionForExternalStorage();
        }
        if (!marshMallowPermissionUtils.checkPermissionForCamera()) {
            marshMallowPermissionUtils.requestPermissionForCamera();
        }
    }

    /**
     * Send refresh data request to server
     */
    private void refreshData() {
        // Without a connection no dialog is shown and no task is started.
        if (!NetworkUtils.checkConnection(this)) {
            UiUtils.showMessageDialog(this, R.string.confirm_no_network, R.string.error_unable_to_reach_server);
            return;
        }

        // A non-null task means a refresh is already running. It is cleared on its response or
        // in onPause.
        if (mRefreshEventDataTask == null) {
            mProgressDialog = ProgressDialog.show(this,
                    getString(R.string.title_wait),
                    getString(R.string.label_retrieve_user_info), true);

            // The periodic push stops while the refresh runs; it is restarted when the last batch
            // finishes, in endRefresh, or in onPause.
            if (!mDataPushScheduler.isShutdown()) {
                mDataPushScheduler.shutdownNow();
            }

            mRefreshEventDataTask = new RefreshEventDataTask(this,
                    PrefManager.getAuth(MainActivity.this),
                    PrefManager.getEventSetting(MainActivity.this));
            mRefreshEventDataTask.execute();
        }
    }

    /**
     * Starts one batch of page fetches from lastPage, or finishes the refresh when no page is
     * left.
     */
    private void refreshLeadData(int lastPage, int total){
        int pages;

        // Number of pages of LeadManager.LIMIT records each
        if(total % LeadManager.LIMIT == 0){
            pages = total/ LeadManager.LIMIT;
        } else {
            pages = (total/LeadManager.LIMIT) + 1;
        }

        // Fetch data from server page by page
        if(lastPage != 0 && (lastPage <= 1 || lastPage <= pages)) {
            // A batch is at most four pages, clamped to the last page: with 10 pages, lastPage 1
            // fetches 1 to 4, lastPage 5 fetches 5 to 8, and lastPage 9 fetches 9 and 10.
            int maxPage = (lastPage + 3) > pages ? pages : (lastPage + 3);
            for(int i = lastPage; i <= maxPage; i++) {
                // THREAD_POOL_EXECUTOR runs the pages of a batch in parallel, where execute()
                // would run them one after another.
                new FetchLeadDataTask(this, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Show Confirmation Dialog
            PrefManager.saveCapturedTotal(this, total);
            mProgressDialog.dismiss();

            //Refresh home data
            BusProvider.getInstance().post(new RefreshHomeScreenDataEvent());

            // The periodic push resumes only after the last page, so it never overlaps a page
            // fetch.
            mDataPushScheduler = DataUpdateUtils.updateTimely(this);

            UiUtils.showMessageDialog(this, R.string.confirm_success, R.string.label_lead_updated);
        }
    }

    private void pushData() {
        // Same order as refreshData: a network check, then a guard, then a dialog, a scheduler
        // shutdown and the task.
        if (!NetworkUtils.checkConnection(this)) {
            UiUtils.showMessageDialog(this, R.string.confirm_no_network, R.string.error_unable_to_reach_server);
            return;
        }

        if (mPushDataTask == null) {
            mProgressDialog = ProgressDialog.show(this,
                    getString(R.string.title_wait),
                    getString(R.string.label_sync_record), true);

            // The periodic push stops so it cannot run alongside this manual push;
            // onPushDataResponseEvent or onPause restarts it.
            if (!mDataPushScheduler.isShutdown()) {
                mDataPushScheduler.shutdownNow();
            }

            mPushDataTask = new PushDataTask(this,
                    PrefManager.getAuth(MainActivity.this),
                    PrefManager.getEventSetting(MainActivity.this));
            mPushDataTask.execute();
        }
    }

    private void hideDownloadStatusContainer() {
        if(mDownloadStatusContainer != null) {
            mDownloadStatusContainer.setVisibility(View.GONE);
        }
    }

    private void refreshToken(Authentication auth) {
        // The dialog is assigned to the shared field, so it replaces any reference to an earlier
        // dialog.
        mProgressDialog = ProgressDialog.show(this,
                getString(R.string.title_wait),
                getString(R.string.label_refresh_token), true);

        AccessTokenUtils.refreshAccessToken(auth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus is registered only while resumed, so events posted while paused reach no handler
        // here. A batch of lead pages that ended while paused is handled now.
        BusProvider.getInstance().register(this);
        // The replay runs after register, so the batch it starts can post its own result to this
        // activity.
        if (mRefreshLeadDataEvent != null) {
            onRefreshLeadDataResponseEvent(mRefreshLeadDataEvent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);

        // Cancel and forget running tasks so that refresh and push can start again after resuming,
        // with their progress dialog closed and the periodic push running again.
        if(mRefreshEventDataTask != null) {
            // Only the event-data task is cancelled; page tasks keep running and their batch
            // result waits in mRefreshLeadDataEvent for onResume.
            mRefreshEventDataTask.cancel(true);
            mProgressDialog.dismiss();
            endRefresh();
        }

        if(mPushDataTask != null) {
            mPushDataTask.cancel(true);
            // Cleared here because onPushDataResponseEvent is not delivered while the bus is
            // unregistered.
            mPushDataTask = null;
            mProgressDialog.dismiss();
            mDataPushScheduler = DataUpdateUtils.updateTimely(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic push with the activity; onPause does not stop it.
        mDataPushScheduler.shutdownNow();
        // The receiver exists only if the download was still pending in onCreate.
        if (mDownloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Any tab except home goes back to home; only on home does back close the activity.
        if(!currentFragmentName.equals(HOME)) {
            currentFragment = HomeFragment.newInstance();
            switchFragment(currentFragment, HOME);
            // All marks are cleared first, then item 0 is checked, so home is expected to be the
            // first item of the bar.
            resetBottomNavigationItemChecked();
            mBottomNavigationView.getMenu().getItem(0).setChecked(true);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);

        // Show/Hide export icon based on selected tab
        menu.findItem(R.id.action_export).setVisible(currentFragmentName.equals(LEAD));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id){
            case R.id.action_refresh:
                // Does nothing while a refresh is already running.
                refreshData();
                break;
            case R.id.action_export:
                // The export is left to whichever bus subscriber handles ExportLeadsEvent; the
                // icon is shown only on the lead tab.
                BusProvider.getInstance().post(new ExportLeadsEvent());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void resetBottomNavigationItemChecked() {
        // Only the first three items of the bar are unchecked.
        for (int i = 0 ; i < 3 ; i++) {
            mBottomNavigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    /**
     * Fetches one page of leads into the local database. As an inner class it writes the
     * activity's batch list and flags.
     */
    private class FetchLeadDataTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;

        private EventSetting mEventSetting;

        private LogRecordDao mLogRecordDao;

        private int page;

        /**
         * Set from the paginate total of this page's response; it stays 0 if the response is null
         * or the fetch fails before that point.
         */
        private int totalRecord = 0;

        public FetchLeadDataTask(Context context, int page) {
            this.mContext = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // executeOnExecutor calls onPreExecute on the calling main thread before returning, so
            // a whole batch is listed before any of its tasks can finish.
            mFetchLeadDataTasks.add(this);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each task builds its own LeadManager and DAO from the saved auth and event settings.
            mEventSetting = PrefManager.getEventSetting(mContext);
            Authentication authentication = PrefManager.getAuth(mContext);
            LeadManager leadManager = new LeadManager(authentication);
            mLogRecordDao = new LogRecordDao(mContext,
                    mEventSetting.getAttendeeFieldName(),
                    PrefManager.getDbVersion(mContext));

            try {
                reloadCaptureList(leadManager, page);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }catch (AccessForbiddenException e) {
                e.printStackTrace();
                // A refused request marks the token as expired as well as failing the page, so the
                // batch ends through the access-forbidden path.
                isTokenExpired = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mFetchLeadDataTasks.remove(this);
            // One failed page is enough to fail the whole batch, whichever task finishes last.
            if (!success) {
                isLeadFetchFailed = true;
            }

            // An expired token takes precedence over a plain failure; both flags are reset and the
            // handler closes the dialog and clears the refresh.
            if(isTokenExpired && mFetchLeadDataTasks.size() == 0) {
                // All tasks have finished and the token expired during the fetch
                isTokenExpired = false;
                isLeadFetchFailed = false;
                onAccessForbiddenResponseEvent(new AccessForbiddenResponseEvent());
            } else if(mFetchLeadDataTasks.size() == 0){
                // If there is no running AsyncTask
                int lastPage;

                // The next start is taken from the page of the task that finished last, not from
                // the highest page of the batch; page 4 gives 5 and page 8 gives 9.
                if(page % 4 == 0) {
                    lastPage = page + 1;
                } else {
                    lastPage = (((int) UiUtils.calculateRound((double) page / 4)) * 4) + 1;
                }
                // Stored before posting so that, if no handler is registered because the activity
                // is paused, onResume can replay it.
                mRefreshLeadDataEvent = new RefreshLeadDataEvent(lastPage, totalRecord, !isLeadFetchFailed);
                // Reset so the next batch starts without a failure.
                isLeadFetchFailed = false;
                BusProvider.getInstance().post(mRefreshLeadDataEvent);
            }
        }

        private void reloadCaptureList(LeadManager leadManager, int page) throws IOException, JSONException, AccessForbiddenException {

            // Returns the page as one JSON object with a data array and a paginate object.
            JSONObject resultJsonObject = leadManager.getCaptureWithoutAsync(mEventSetting.getId(), page);

            // A null response stores nothing and still counts as a successful page.
            if (resultJsonObject != null) {
                JSONArray dataJSONArray = resultJsonObject.getJSONArray("data");
                JSONObject metaJsonObject = resultJsonObject.getJSONObject("paginate");
                totalRecord = metaJsonObject.getInt("total");
                if (dataJSONArray != null) {

                    //Update database on new data
                    int len = dataJSONArray.length();

                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = dataJSONArray.getJSONObject(i);
                        // Rows without a ticket number use the scan value instead; if both keys
                        // are missing, getString throws JSONException and the page fails.
                        if(!jsonObject.has("ticket_no")) {
                            jsonObject.put("ticket_no", jsonObject.getString("visitor_scan_value"));
                        }
                        // Marked active, the same status the next refresh deletes, so fetched rows
                        // are replaced on every refresh.
                        jsonObject.put("status", "active");

                        // A lead still waiting to be pushed keeps its local state.
                        if (mLogRecordDao.getByTicketNo(jsonObject.getString("ticket_no")) == null) {
                            mLogRecordDao.create(jsonObject);
                        }
                    }
                }
            }
        }
    }
}
