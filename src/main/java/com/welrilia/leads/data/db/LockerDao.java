package com.welrilia.leads.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrilia.leads.data.db.ProviderContract.Locker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unsynced lead records kept across a logout for one exhibitor event and user, each in the shape
 * LogRecordDao reads, so they go back through LogRecordDao.create at the next sign-in.
 */
public class LockerDao extends SQLiteOpenHelper {

    private static final String BY_EVENT_AND_USER =
            Locker.EXHIBITOR_EVENT_ID + " = ? AND " + Locker.USER_ID + " = ?";

    private final String mExhibitorEventId;
    private final String mUserId;

    public LockerDao(Context context, String exhibitorEventId, String userId, int dbVersion) {
        super(context, ProviderContract.DB_NAME, null, dbVersion);
        mExhibitorEventId = exhibitorEventId;
        mUserId = userId;
    }

    // The file is shared with LogRecordDao, whose open may have created it, so the table is made
    // on every open rather than once in onCreate.
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Locker.TABLE_NAME + " (" + Locker._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Locker.EXHIBITOR_EVENT_ID + " TEXT, "
                + Locker.USER_ID + " TEXT, " + Locker.RECORD + " TEXT)");
    }

    public void create(JSONObject record) {
        ContentValues values = new ContentValues();
        values.put(Locker.EXHIBITOR_EVENT_ID, mExhibitorEventId);
        values.put(Locker.USER_ID, mUserId);
        values.put(Locker.RECORD, record.toString());
        getWritableDatabase().insert(Locker.TABLE_NAME, null, values);
    }

    public List<JSONObject> getByEventId() {
        List<JSONObject> records = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(Locker.TABLE_NAME, new String[]{Locker.RECORD},
                BY_EVENT_AND_USER, new String[]{mExhibitorEventId, mUserId}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                records.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return records;
    }

    public void deleteByEventId() {
        getWritableDatabase().delete(Locker.TABLE_NAME, BY_EVENT_AND_USER,
                new String[]{mExhibitorEventId, mUserId});
    }
}
