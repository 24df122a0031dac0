package com.tellefen.xu.jumai.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.chat.EMClient;
import com.tellefen.xu.jumai.chat.DemoHelper;

/**
 * Owns the chat layer's local SQLite database, one file per chat user ("<user>_chat.db"). It is
 * opened on first use for the user then current and closed by closeDB() (LoginActivity closes it
 * before another user logs in).
 */
public class DemoDBManager {
    static final String TABLE_CONTACTS = "contacts";
    static final String COLUMN_USERNAME = "username";
    static final String TABLE_INVITE_MESSAGES = "invite_messages";
    static final String COLUMN_FROM = "from_user";

    private static DemoDBManager instance;

    private Context appContext;
    private DbOpenHelper dbHelper;
    private String dbUser;

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        if (instance == null) {
            instance = new DemoDBManager();
        }
        return instance;
    }

    /**
     * Keeps the application context; a new application (each test run starts one) closes the
     * database opened for the one before.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext) {
            closeDB();
            appContext = app;
        }
    }

    /** Removes a contact from the local contact table. */
    public synchronized void deleteContact(String username) {
        SQLiteDatabase db = openDB();
        db.delete(TABLE_CONTACTS, COLUMN_USERNAME + " = ?", new String[]{username});
    }

    /** Removes the stored invitation messages from {@code from}. */
    public synchronized void deleteMessage(String from) {
        SQLiteDatabase db = openDB();
        db.delete(TABLE_INVITE_MESSAGES, COLUMN_FROM + " = ?", new String[]{from});
    }

    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private SQLiteDatabase openDB() {
        if (appContext == null) {
            throw new IllegalStateException("DemoDBManager has no context");
        }
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            user = DemoHelper.getInstance().getCurrentUserName();
        }
        if (user == null) {
            user = "anonymous";
        }
        if (dbHelper != null && !user.equals(dbUser)) {
            closeDB();
        }
        if (dbHelper == null) {
            dbHelper = new DbOpenHelper(appContext, user + "_chat.db");
            dbUser = user;
        }
        return dbHelper.getWritableDatabase();
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        DbOpenHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " ("
                    + COLUMN_USERNAME + " TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_INVITE_MESSAGES + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FROM + " TEXT, reason TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }
}
