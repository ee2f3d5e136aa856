/*
 * An IntentService worker that refreshes the local lead log from the server for the current event.
 * onHandleIntent loads the event setting and auth from PrefManager, opens the log DAO and starts
 * reloadCaptureList at page 1, which fetches a page, merges its leads by ticket number and
 * recurses to the next page. The DAO and event setting are fields set in onHandleIntent before any
 * page is read, so reloadCaptureList and checkAndUpdateUnSyncedData must only run after that
 * setup. Every intent ends in exactly one status broadcast, chosen by whether the whole chain
 * finished or which checked exception stopped it.
 */
package com.welrilia.leads.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LockerDao;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.LeadManager;
import com.welrilia.leads.exception.AccessForbiddenException;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.utils.UiUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads every page of captured leads into the local log DB, then moves locally stored unsynced
 * records into it. Outcomes are reported as a local broadcast on "com.welrilia.leads.BROADCAST".
 */
public class DownloadLeadsService extends IntentService {

    private static final String SERVICE_NAME = "DownloadLeadsService";
    /**
     * Page most recently requested; reset to 1 for each intent and advanced just before each
     * recursive page call.
     */
    private int currentPageOfCaptureList = 1;
    private LogRecordDao mLogRecordDao;
    protected EventSetting mEventSetting;
    private Context mContext;

    public DownloadLeadsService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Setup runs on the worker thread for each intent, and the fields set here are read by the
        // page and locker methods below.
        mContext = getApplicationContext();
        mEventSetting = PrefManager.getEventSetting(mContext);
        LeadManager leadManager = new LeadManager(PrefManager.getAuth(mContext));
        mLogRecordDao = new LogRecordDao(mContext, mEventSetting.getAttendeeFieldName(), PrefManager.getDbVersion(mContext));
        // Success is broadcast only after every page and the locker move have finished; a checked
        // exception from any page stops the chain and sends a failure status instead.
        try {
            // Each intent downloads from the first page again.
            currentPageOfCaptureList = 1;
            reloadCaptureList(leadManager, currentPageOfCaptureList);
            sendBroadcast("BROADCAST_SUCCESS");
        } catch (IOException e) {
            e.printStackTrace();
            sendBroadcast("BROADCAST_FAIL");
        } catch (JSONException e) {
            e.printStackTrace();
            sendBroadcast("BROADCAST_FAIL");
        } catch (AccessForbiddenException e) {
            e.printStackTrace();
            sendBroadcast("BROADCAST_ACCESS_FORBIDDEN");
        }
    }

    /**
     * The status travels in EXTRA_BROADCAST_STATUS through LocalBroadcastManager, so only
     * receivers registered in this app process see it.
     */
    private void sendBroadcast(String status) {
        Intent intent = new Intent("com.welrilia.leads.BROADCAST");
        intent.putExtra("EXTRA_BROADCAST_STATUS", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Merges one page into the DB, then recurses with current_page + 1 while current_page <
     * last_page. For example, last_page 3 gives calls for pages 1, 2 and 3. An HTTP error fails
     * the download as a transport error does.
     */
    protected void reloadCaptureList(LeadManager leadManager, int page) throws IOException, JSONException, AccessForbiddenException {
        JSONObject jsonObject = leadManager.getCaptureWithoutAsync(mEventSetting.getId(), page);
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONObject paginate = jsonObject.getJSONObject("paginate");
            int currentPage = paginate.getInt("current_page");
            int lastPage = paginate.getInt("last_page");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String ticketNo;
                    // A record without ticket_no is keyed by visitor_scan_value, and that value is
                    // written back as ticket_no so the stored row always carries the key used for
                    // lookups.
                    if (!jsonObj.has("ticket_no")) {
                        ticketNo = jsonObj.getString("visitor_scan_value");
                        jsonObj.put("ticket_no", ticketNo);
                    } else {
                        ticketNo = jsonObj.getString("ticket_no");
                    }
                    // An unknown ticket is inserted as active; a known active row is overwritten
                    // with the server copy and a fresh updated_at; a known row with any other
                    // status is left as it is, so the local status is kept.
                    JSONObject jsonObjMatch = mLogRecordDao.getByTicketNo(ticketNo);
                    if (jsonObjMatch == null) {
                        jsonObj.put("status", "active");
                        mLogRecordDao.create(jsonObj);
                    } else {
                        if (jsonObjMatch.getString("status").equals("active")) {
                            jsonObj.put("status", "active");
                            jsonObj.put("updated_at", UiUtils.getCurrentTime());
                            mLogRecordDao.updateByTicketNo(jsonObj, ticketNo);
                        }
                    }
                }
            }
            // Recursion depth equals the page count, and the locker check after this block runs at
            // every level as the calls return, so it runs once per page, last page first.
            if (currentPage < lastPage) {
                currentPageOfCaptureList = currentPage + 1;
                reloadCaptureList(leadManager, currentPageOfCaptureList);
            }
            // check if we have unSynced data in local locker DB
            checkAndUpdateUnSyncedData();
        } else {
            throw new IOException("The service could not give page " + page);
        }
    }

    /**
     * Copies each row the locker returns for this exhibitor event and user into the log DB with
     * create, then deletes them from the locker; an empty list writes and deletes nothing.
     */
    private void checkAndUpdateUnSyncedData() {
        String exhibitorEventId = mEventSetting.getExhibitorEventId();
        String userId = PrefManager.getUser(this).getId();
        LockerDao lockerDao = new LockerDao(mContext, exhibitorEventId, userId, PrefManager.getDbVersion(mContext));
        List<JSONObject> unSyncedList = lockerDao.getByEventId();
        if (unSyncedList.size() > 0) {
            for (JSONObject jsonObject : unSyncedList) {
                mLogRecordDao.create(jsonObject);
            }
            lockerDao.deleteByEventId();
        }
    }
}
