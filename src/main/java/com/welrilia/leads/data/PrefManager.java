/*
 * Keeps app state in one private SharedPreferences file through static helpers that each take a
 * Context. Objects pass through Gson as JSON strings, while numbers, flags and the client
 * credential are stored under typed keys. Writes use apply(), which returns before the disk write,
 * but later reads in the same process already see the new value. A key that was never written
 * reads back as its default: null, 0 or false.
 */
package com.welrilia.leads.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welrilia.leads.model.Authentication;
import com.welrilia.leads.model.EventSetting;
import com.welrilia.leads.model.KioskSetting;
import com.welrilia.leads.model.User;

/**
 * Everything the app keeps between starts. Objects are stored as Gson JSON, and an object that
 * was never saved reads back as null.
 */
public class PrefManager {

    /**
     * Every getter and setter reads this one file, so renaming it makes all saved state read back
     * as defaults.
     */
    private static final String PREF_NAME = "leads_pref";
    private static final String KEY_AUTH = "auth";
    private static final String KEY_USER = "user";
    private static final String KEY_EVENT_SETTING = "event_setting";
    private static final String KEY_KIOSK_SETTING = "kiosk_setting";
    /**
     * Stored as a raw string rather than through Gson, unlike the auth and user objects.
     */
    private static final String KEY_CLIENT_CREDENTIAL = "client_credential";
    private static final String KEY_LEAD_GOAL = "lead_goal";
    private static final String KEY_LEAD_GOAL_UPDATED = "lead_goal_updated";
    private static final String KEY_CAPTURED_TOTAL = "captured_total";
    private static final String KEY_LEAD_DOWNLOAD_FINISHED = "lead_download_finished";
    private static final String KEY_SYNC_FINISHED = "sync_finished";

    // Columns arrive through LogRecordDao.addNewField, not through upgrades, so the version of
    // the local database never changes.
    private static final int DB_VERSION = 1;

    /**
     * Android caches the instance per name, so calling this on each access does not reread the
     * file every time.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void saveObject(Context context, String key, Object value) {
        // Gson turns a null value into the string "null", which getObject reads back as null
        // again.
        getPrefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    private static <T> T getObject(Context context, String key, Class<T> type) {
        // A missing key yields a null string, and Gson's fromJson returns null for it.
        return new Gson().fromJson(getPrefs(context).getString(key, null), type);
    }

    public static void saveAuth(Context context, Authentication auth) {
        saveObject(context, KEY_AUTH, auth);
    }

    public static Authentication getAuth(Context context) {
        return getObject(context, KEY_AUTH, Authentication.class);
    }

    public static void saveUser(Context context, User user) {
        saveObject(context, KEY_USER, user);
    }

    public static User getUser(Context context) {
        return getObject(context, KEY_USER, User.class);
    }

    public static void saveEventSetting(Context context, EventSetting setting) {
        saveObject(context, KEY_EVENT_SETTING, setting);
    }

    public static EventSetting getEventSetting(Context context) {
        return getObject(context, KEY_EVENT_SETTING, EventSetting.class);
    }

    public static void saveKioskSetting(Context context, KioskSetting setting) {
        saveObject(context, KEY_KIOSK_SETTING, setting);
    }

    public static KioskSetting getKioskSetting(Context context) {
        return getObject(context, KEY_KIOSK_SETTING, KioskSetting.class);
    }

    public static void saveClientCredential(Context context, String credential) {
        getPrefs(context).edit().putString(KEY_CLIENT_CREDENTIAL, credential).apply();
    }

    public static String getClientCredential(Context context) {
        return getPrefs(context).getString(KEY_CLIENT_CREDENTIAL, null);
    }

    /**
     * 0 means no goal has been set.
     */
    public static void saveLeadGoal(Context context, int goal) {
        getPrefs(context).edit().putInt(KEY_LEAD_GOAL, goal).apply();
    }

    public static int getLeadGoal(Context context) {
        // The default of 0 is also the "no goal" value, so a goal that was never saved and an
        // explicit 0 read the same.
        return getPrefs(context).getInt(KEY_LEAD_GOAL, 0);
    }

    /**
     * Set when the user changed the goal here, so a refresh sends it instead of overwriting it
     * with the service's.
     */
    public static void saveLeadGoalUpdated(Context context, boolean updated) {
        getPrefs(context).edit().putBoolean(KEY_LEAD_GOAL_UPDATED, updated).apply();
    }

    public static boolean getLeadGoalUpdated(Context context) {
        // Stays false until saveLeadGoalUpdated(true), so by default a refresh takes the service's
        // goal.
        return getPrefs(context).getBoolean(KEY_LEAD_GOAL_UPDATED, false);
    }

    public static void saveCapturedTotal(Context context, int total) {
        getPrefs(context).edit().putInt(KEY_CAPTURED_TOTAL, total).apply();
    }

    public static int getCapturedTotal(Context context) {
        return getPrefs(context).getInt(KEY_CAPTURED_TOTAL, 0);
    }

    public static void saveLeadDownloadFinished(Context context, boolean finished) {
        getPrefs(context).edit().putBoolean(KEY_LEAD_DOWNLOAD_FINISHED, finished).apply();
    }

    public static boolean getLeadDownloadFinished(Context context) {
        return getPrefs(context).getBoolean(KEY_LEAD_DOWNLOAD_FINISHED, false);
    }

    public static void saveSyncFinished(Context context, boolean finished) {
        getPrefs(context).edit().putBoolean(KEY_SYNC_FINISHED, finished).apply();
    }

    public static boolean getSyncFinished(Context context) {
        return getPrefs(context).getBoolean(KEY_SYNC_FINISHED, false);
    }

    public static int getDbVersion(Context context) {
        // Ignores the context and always returns 1, a fixed value suited to the dbVersion argument
        // the DAO constructors take.
        return DB_VERSION;
    }

    /**
     * Forgets everything above, for the logout clean-up.
     */
    public static void clear(Context context) {
        // Removes every key in the file, including the client credential, lead goal and sync
        // flags, so later getters return null, 0 or false.
        getPrefs(context).edit().clear().apply();
    }
}
