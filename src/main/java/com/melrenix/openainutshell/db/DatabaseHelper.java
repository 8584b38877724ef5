/*
 * Defines the SQLite schema for one database file holding three tables: an API token, saved
 * completion settings and saved edit settings. SQLiteOpenHelper calls onCreate the first time the
 * file is opened and onUpgrade when DATABASE_VERSION is higher than the stored version.
 * DatabaseManager reads and writes these tables through the public column-name constants declared
 * here.
 */
package com.melrenix.openainutshell.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "OPENAI_DB";
    static final int DATABASE_VERSION = 1;

    public static final String TOKEN_TABLE = "TABLE_OPENAI_TOKEN";
    public static final String TOKEN = "OPENAI_TOKEN";
    /**
     * The token table has one column and no key, so nothing stops several rows; readers in
     * DatabaseManager take the last row returned.
     */
    private static final String CREATE_TOKEN_TABLE_QUERY = "CREATE TABLE " + TOKEN_TABLE + " ( " + TOKEN + " TEXT NOT NULL )";

    //TABLE COMPLETE
    public static final String COMPLETE_TABLE = "COMPLETE_TABLE";
    public static final String COMPLETE_MODEL = "COMPLETE_MODEL";
    public static final String COMPLETE_PROMPT = "COMPLETE_PROMPT";
    public static final String COMPLETE_TEMPERATURE = "COMPLETE_TEMPERATURE";
    public static final String COMPLETE_MAX_TOKENS = "COMPLETE_MAX_TOKENS";
    public static final String COMPLETE_TOP_P = "COMPLETE_TOP_P";
    public static final String COMPLETE_FREQUENCY_PENALTY = "COMPLETE_FREQUENCY_PENALTY";
    public static final String COMPLETE_PRESENCE_PENALTY = "COMPLETE_PRESENCE_PENALTY";

    /**
     * Every column is NOT NULL, so an insert whose ContentValues holds a null for any of them is
     * rejected and SQLiteDatabase.insert returns -1.
     */
    private static final String CREATE_COMPLETE_TABLE_QUERY = "CREATE TABLE " + COMPLETE_TABLE +
            " ( " + COMPLETE_MODEL + " TEXT NOT NULL, " +
            COMPLETE_PROMPT + " TEXT NOT NULL, " +
            COMPLETE_TEMPERATURE + " REAL NOT NULL, " +
            COMPLETE_MAX_TOKENS + " INTEGER NOT NULL, " +
            COMPLETE_TOP_P + " REAL NOT NULL, " +
            COMPLETE_FREQUENCY_PENALTY + " REAL NOT NULL, " +
            COMPLETE_PRESENCE_PENALTY + " REAL NOT NULL)";

    //TABLE EDITS
    public static final String EDITS_TABLE = "EDITS_TABLE";
    public static final String EDITS_MODEL = "EDITS_MODEL";
    public static final String EDITS_INPUT = "EDITS_INPUT";
    public static final String EDITS_INSTRUCTION = "EDITS_INSTRUCTION";
    public static final String EDITS_TEMPERATURE = "EDITS_TEMPERATURE";
    public static final String EDITS_TOP_P = "EDITS_TOP_P";

    /**
     * Same NOT NULL rule as the completion table; these five columns match the fields copied to
     * and from EditsModel.
     */
    private static final String CREATE_EDITS_TABLE_QUERY = "CREATE TABLE " + EDITS_TABLE +
            " ( " + EDITS_MODEL + " TEXT NOT NULL, " +
            EDITS_INPUT + " TEXT NOT NULL, " +
            EDITS_INSTRUCTION + " TEXT NOT NULL, " +
            EDITS_TEMPERATURE + " REAL NOT NULL, " +
            EDITS_TOP_P + " REAL NOT NULL)";

    public DatabaseHelper(Context context) {
        // A null CursorFactory selects the default cursor; the file itself is opened or created on
        // the first getWritableDatabase or getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three tables do not depend on each other, so the order of these statements does not
        // matter.
        db.execSQL(CREATE_COMPLETE_TABLE_QUERY);
        db.execSQL(CREATE_EDITS_TABLE_QUERY);
        db.execSQL(CREATE_TOKEN_TABLE_QUERY);
    }

    /**
     * This drops all three tables, along with any stored token and settings, and creates them
     * again empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TOKEN_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + EDITS_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + COMPLETE_TABLE);
        onCreate(sqLiteDatabase);
    }
}
