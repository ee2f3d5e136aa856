package com.welrilia.leads.data.db;

/**
 * Names of the local database, its tables and their fixed columns.
 */
public final class ProviderContract {

    public static final String DB_NAME = "leads.db";

    private ProviderContract() {
    }

    /**
     * One row per captured lead. Besides these columns the table holds one text column per
     * attendee field of the event setting (visible field names and "form_" + form field name).
     */
    public static final class LogRecord {
        public static final String TABLE_NAME = "log_record";
        public static final String _ID = "_id";
        public static final String TICKET_NO = "ticket_no";
        public static final String ATTENDEE_NO = "attendee_no";
        public static final String RATE = "rate";
        public static final String NOTE = "note";
        public static final String STATUS = "status";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";
        /**
         * Comma-separated names of the form fields changed since the last push. Kept out of
         * FIELDS, which the CSV export shows.
         */
        public static final String DIRTY_FIELD = "dirty_field";
        public static final String FORM_PREFIX = "form_";

        public static final String[] FIELDS = {
                _ID, TICKET_NO, ATTENDEE_NO, RATE, NOTE, STATUS, CREATED_AT, UPDATED_AT
        };
    }

    /**
     * Unsynced lead records put aside at logout, one JSON record a row, kept per exhibitor event
     * and user until the next sign-in.
     */
    public static final class Locker {
        public static final String TABLE_NAME = "locker";
        public static final String _ID = "_id";
        public static final String EXHIBITOR_EVENT_ID = "exhibitor_event_id";
        public static final String USER_ID = "user_id";
        public static final String RECORD = "record";
    }
}
