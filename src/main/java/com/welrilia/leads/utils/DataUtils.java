package com.welrilia.leads.utils;

import android.content.Context;
import android.content.Intent;

import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.data.db.LockerDao;
import com.welrilia.leads.data.db.LogRecordDao;
import com.welrilia.leads.data.remote.EventSettingManager;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.ui.activity.GetSettingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DataUtils {

    /**
     * Fetches the event setting again, adds the columns it brings to the leads table and stores
     * it. Returns the new setting, or the given one when none came back.
     */
    public static EventSetting reloadEventSetting(Context context, EventSetting eventSetting)
            throws IOException {
        String clientCredential = PrefManager.getClientCredential(context);
        EventSettingManager settingManager = new EventSettingManager(clientCredential);

        EventSetting newSetting = settingManager.getEventSettingWithoutAsync(eventSetting.getCode());
        if (newSetting != null) {
            List<String> fieldNames = newSetting.getAttendeeFieldName();
            if (fieldNames.size() > 0) {
                int dbVersion = PrefManager.getDbVersion(context);
                LogRecordDao dao = new LogRecordDao(context, fieldNames, dbVersion);
                dao.addNewField(fieldNames);
            }
            PrefManager.saveEventSetting(context, newSetting);
            return newSetting;
        }
        return eventSetting;
    }

    /**
     * Keeps the records not yet pushed in the locker table, which survives logout, under this
     * exhibitor event and user; the next sign-in moves them back.
     */
    public static void saveUnSyncDataToDb(Context context) {
        EventSetting eventSetting = PrefManager.getEventSetting(context);
        int dbVersion = PrefManager.getDbVersion(context);
        LogRecordDao logRecordDao = new LogRecordDao(context,
                eventSetting.getAttendeeFieldName(), dbVersion);
        LockerDao lockerDao = new LockerDao(context, eventSetting.getExhibitorEventId(),
                PrefManager.getUser(context).getId(), dbVersion);
        for (JSONObject record : logRecordDao.getByStatus("unactive")) {
            // The row id of this table means nothing in the one the record comes back to.
            record.remove("_id");
            lockerDao.create(record);
        }
    }

    /**
     * What logout forgets: the leads table and every preference.
     */
    public static void cleanAllData(Context context) {
        new LogRecordDao(context, new ArrayList<String>(), PrefManager.getDbVersion(context))
                .dropTable();
        PrefManager.clear(context);
    }

    /**
     * Back to the event-code screen in a fresh task, so Back cannot return to the signed-in ones.
     */
    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, GetSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
