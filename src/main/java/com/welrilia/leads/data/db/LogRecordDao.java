package com.welrilia.leads.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrilia.leads.data.db.ProviderContract.LogRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The leads table. Records go in and out as JSONObject: writes take the keys that name a column
 * and ignore the rest; reads give every column ("" when empty) plus the form answers gathered
 * under "form_" without their prefix, e.g. "form_size" also as {"form_": {"size": "S"}}.
 * Status "active" = synced with the service, "unactive" = waiting to be pushed.
 */
public class LogRecordDao extends SQLiteOpenHelper {

    private static final String TABLE = LogRecord.TABLE_NAME;
    private static final String BY_TICKET = LogRecord.TICKET_NO + " = ?";
    private static final String BY_STATUS = LogRecord.STATUS + " = ?";

    /**
     * Columns a write fills: the fixed ones and the attendee fields this DAO was built with. _id
     * is left to SQLite, so a record read before (e.g. from the locker) cannot bring its old one.
     */
    private final Set<String> mColumns = new LinkedHashSet<>();

    public LogRecordDao(Context context, List<String> attendeeFieldNames, int dbVersion) {
        super(context, ProviderContract.DB_NAME, null, dbVersion);
        mColumns.addAll(Arrays.asList(LogRecord.FIELDS));
        mColumns.add(LogRecord.DIRTY_FIELD);
        mColumns.addAll(attendeeFieldNames);
        mColumns.remove(LogRecord._ID);
    }

    // The file is shared with LockerDao and this table is dropped on a fresh start, so the table
    // is made and given its columns on every open (onOpen) rather than once in onCreate.
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        addColumns(db);
    }

    /**
     * ticket_no is unique: a record with a stored ticket replaces that row, e.g. an unsynced
     * record back from the locker replaces the copy downloaded at sign-in.
     */
    public void create(JSONObject record) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(record),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Only the columns present in the record change; the others keep their values.
     */
    public void updateByTicketNo(JSONObject record, String ticketNo) {
        getWritableDatabase().update(TABLE, toValues(record), BY_TICKET, new String[]{ticketNo});
    }

    public void updateStatusByTicketNo(String status, String ticketNo) {
        ContentValues values = new ContentValues();
        values.put(LogRecord.STATUS, status);
        getWritableDatabase().update(TABLE, values, BY_TICKET, new String[]{ticketNo});
    }

    public List<JSONObject> get() {
        return query(null);
    }

    public JSONObject getByTicketNo(String ticketNo) {
        List<JSONObject> records = query(BY_TICKET, ticketNo);
        return records.isEmpty() ? null : records.get(0);
    }

    public List<JSONObject> getByStatus(String status) {
        return query(BY_STATUS, status);
    }

    /**
     * Records whose value in any of the given columns contains the keyword.
     */
    public List<JSONObject> searchByKeyword(String keyword, List<String> fields) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[fields.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "" : " OR ").append(quote(fields.get(i))).append(" LIKE ?");
            args[i] = "%" + keyword + "%";
        }
        return query(where.toString(), args);
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE);
    }

    public int getCountByStatus(String status) {
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE, BY_STATUS,
                new String[]{status});
    }

    public void delete() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void deleteByStatus(String status) {
        getWritableDatabase().delete(TABLE, BY_STATUS, new String[]{status});
    }

    public void dropTable() {
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE);
        // The next use opens the database again, and onOpen makes the table anew.
        close();
    }

    /**
     * Adds the columns of fields a reloaded event setting brings; known ones are skipped.
     */
    public void addNewField(List<String> fieldNames) {
        mColumns.addAll(fieldNames);
        addColumns(getWritableDatabase());
    }

    private void addColumns(SQLiteDatabase db) {
        // In one transaction, so DAOs opened at once on other threads (MainActivity fetches pages
        // in parallel) cannot add the same column twice.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + LogRecord._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LogRecord.TICKET_NO + " TEXT UNIQUE)");
            // SQLite column names ignore case.
            Set<String> existing = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE + ")", null);
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            cursor.close();
            for (String column : mColumns) {
                if (existing.add(column)) {
                    db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + quote(column) + " TEXT");
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ContentValues toValues(JSONObject record) {
        ContentValues values = new ContentValues();
        for (String column : mColumns) {
            if (record.has(column)) {
                Object value = record.opt(column);
                // SQLiteDatabase writes the keys into its statement as they are, and attendee
                // field names come from the service, hence the quotes.
                values.put(quote(column), value == JSONObject.NULL ? null : String.valueOf(value));
            }
        }
        return values;
    }

    private List<JSONObject> query(String where, String... args) {
        List<JSONObject> records = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                records.add(toRecord(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    private JSONObject toRecord(Cursor cursor) {
        JSONObject record = new JSONObject();
        JSONObject form = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String column = cursor.getColumnName(i);
                String value = cursor.isNull(i) ? "" : cursor.getString(i);
                record.put(column, value);
                if (column.startsWith(LogRecord.FORM_PREFIX)) {
                    form.put(column.substring(LogRecord.FORM_PREFIX.length()), value);
                }
            }
            record.put(LogRecord.FORM_PREFIX, form);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
