/*
 * Wraps one SQLite connection to read and write the saved API token and the saved completion and
 * edit settings. A caller builds the manager, calls open() to get a writable database, uses the
 * insert, update and get methods, then calls close(); every data method goes through
 * sqLiteDatabase, so none works before open(). Each table is treated as holding one current row:
 * updates pass no WHERE clause and so rewrite every row, while getters build their result from the
 * last row the cursor returns.
 */
package com.melrenix.openainutshell.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrenix.openainutshell.model.EditsModel;
import com.melrenix.openainutshell.model.SendModelData;

import java.sql.SQLDataException;

public class DatabaseManager {

    private static final String TAG = "### DatabaseManager";
    /**
     * Kept so open() can build a fresh DatabaseHelper each time it is called.
     */
    private final Context context;
    private DatabaseHelper databaseHelper;
    /**
     * Set only by open(); it is null until then, so calling any data method first throws
     * NullPointerException.
     */
    private SQLiteDatabase sqLiteDatabase;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Returning this lets a caller chain open() onto the constructor. getWritableDatabase creates
     * the tables on first use or runs onUpgrade when the version rose, and throws SQLiteException
     * if the file cannot be opened for writing.
     */
    public DatabaseManager open() throws SQLDataException {
        databaseHelper = new DatabaseHelper(context);
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened, so the manager needs open() again before
     * further use.
     */
    public void close() {
        databaseHelper.close();
    }

    /**
     * Inserting table value
     **/
    public boolean insertToken(String token) {
        Log.d(TAG, "insertToken: token " + (token != null ? "present" : "missing"));
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.TOKEN, token);

        // insert returns the new row ID, which starts at 1, or -1 on failure, so value > 0 means a
        // row was added; a null token fails because the column is NOT NULL.
        long value = sqLiteDatabase.insert(DatabaseHelper.TOKEN_TABLE, null, contentValues);
        return value > 0;
    }

    /**
     * Insert Complete table value
     **/
    public boolean insertCompletesTable(String model, String prompt, Double temperature, int max_tokens, Double top_p, Double frequency_penalty, Double presence_penalty) {
        // Each call adds a row rather than replacing one; getCompletable reads only the last row
        // returned, so earlier rows stay in the table unread.
        Log.d(TAG, "insertCompleteTable: ");
        ContentValues contentValues = new ContentValues();

        contentValues.put(DatabaseHelper.COMPLETE_MODEL, model);
        contentValues.put(DatabaseHelper.COMPLETE_PROMPT, prompt);
        contentValues.put(DatabaseHelper.COMPLETE_TEMPERATURE, temperature);
        contentValues.put(DatabaseHelper.COMPLETE_MAX_TOKENS, max_tokens);
        contentValues.put(DatabaseHelper.COMPLETE_TOP_P, top_p);
        contentValues.put(DatabaseHelper.COMPLETE_FREQUENCY_PENALTY, frequency_penalty);
        contentValues.put(DatabaseHelper.COMPLETE_PRESENCE_PENALTY, presence_penalty);

        long value = sqLiteDatabase.insert(DatabaseHelper.COMPLETE_TABLE, null, contentValues);
        return value > 0;
    }

    /**
     * Same contract as insertCompletesTable: insert reports a rejected row, such as one with a
     * null argument, as -1, so this returns false instead of throwing.
     */
    public boolean insertEditsTable(String model, String input, String instruction, Double temperature, Double top_p) {
        Log.d(TAG, "insertEditsTable: ");

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.EDITS_MODEL, model);
        contentValues.put(DatabaseHelper.EDITS_INPUT, input);
        contentValues.put(DatabaseHelper.EDITS_INSTRUCTION, instruction);
        contentValues.put(DatabaseHelper.EDITS_TEMPERATURE, temperature);
        contentValues.put(DatabaseHelper.EDITS_TOP_P, top_p);

        long value = sqLiteDatabase.insert(DatabaseHelper.EDITS_TABLE, null, contentValues);
        return value > 0;
    }

    /**
     * Update table values
     */
    public boolean updateToken(String token) {
        Log.d(TAG, "updateToken: token " + (token != null ? "present" : "missing"));
        ContentValues contentValues = new ContentValues();

        contentValues.put(DatabaseHelper.TOKEN, token);

        // A null WHERE clause updates every row and returns the count changed. On an empty table
        // it returns 0, so false means no token is stored yet and insertToken is needed; with two
        // rows, both get the new token and the count is 2.
        int value = sqLiteDatabase.update(
                DatabaseHelper.TOKEN_TABLE,
                contentValues,
                null,
                null
        );

        return value > 0;
    }

    /**
     * Update Table Complete value
     */
    public boolean updateCompletesTable(String model, String prompt, Double temperature, int max_tokens, Double top_p, Double frequency_penalty, Double presence_penalty) {
        Log.d(TAG, "updateCompleteTable: ");
        ContentValues contentValues = new ContentValues();

        contentValues.put(DatabaseHelper.COMPLETE_MODEL, model);
        contentValues.put(DatabaseHelper.COMPLETE_PROMPT, prompt);
        contentValues.put(DatabaseHelper.COMPLETE_TEMPERATURE, temperature);
        contentValues.put(DatabaseHelper.COMPLETE_MAX_TOKENS, max_tokens);
        contentValues.put(DatabaseHelper.COMPLETE_TOP_P, top_p);
        contentValues.put(DatabaseHelper.COMPLETE_FREQUENCY_PENALTY, frequency_penalty);
        contentValues.put(DatabaseHelper.COMPLETE_PRESENCE_PENALTY, presence_penalty);


        // Same rule as updateToken: every row is rewritten, and false on an empty table tells the
        // caller to insert instead.
        int value = sqLiteDatabase.update(
                DatabaseHelper.COMPLETE_TABLE,
                contentValues,
                null,
                null
        );

        return value > 0;
    }

    public boolean updateEditsTable(String model, String input, String instruction, Double temperature, Double top_p) {
        Log.d(TAG, "updateEditsTable: ");

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.EDITS_MODEL, model);
        contentValues.put(DatabaseHelper.EDITS_INPUT, input);
        contentValues.put(DatabaseHelper.EDITS_INSTRUCTION, instruction);
        contentValues.put(DatabaseHelper.EDITS_TEMPERATURE, temperature);
        contentValues.put(DatabaseHelper.EDITS_TOP_P, top_p);

        // Also rewrites all rows; returns false while the edits table is still empty.
        int value = sqLiteDatabase.update(DatabaseHelper.EDITS_TABLE, contentValues, null, null);
        return value > 0;
    }

    /**
     * Get Table values
     */
    public String getToken() {

        // The cursor holds every token row in the order the query returns them.
        Cursor cursor = fetchToken();

        String value = null;
        // moveToLast puts the cursor on the final row and moveToNext from there returns false, so
        // the loop body runs once and value is the last row's token; it stays null when the table
        // is empty.
        if (cursor != null && cursor.moveToLast()) {
            do {
                value = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TOKEN));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return value;
    }

    public Cursor fetchToken() {

        String[] columns = new String[]{
                DatabaseHelper.TOKEN
        };

        // No selection, grouping or ORDER BY, so all rows come back in whatever order SQLite
        // returns; the getters' last row is the last in that order.
        return sqLiteDatabase.query(
                DatabaseHelper.TOKEN_TABLE,
                columns,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Get Complete Table value
     **/
    public SendModelData getCompletable() {
        // Built before the query so that, when the table is empty, the object is returned exactly
        // as its constructor left it.
        SendModelData sendModelData = new SendModelData();

        Cursor cursor = fetchCompletable();
        if (cursor != null && cursor.moveToLast()) {
            // Only the last returned row is read, matching getToken. These names must be among the
            // columns fetchCompletable requests; getColumnIndex returns -1 for any other name.
            String model = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMPLETE_MODEL));
            String prompt = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMPLETE_PROMPT));
            Double temperature = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.COMPLETE_TEMPERATURE));
            Integer max_token = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COMPLETE_MAX_TOKENS));
            Double top_p = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.COMPLETE_TOP_P));
            Double frequency_penalty = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.COMPLETE_FREQUENCY_PENALTY));
            Double presence_penalty = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.COMPLETE_PRESENCE_PENALTY));

            if (model != null)
                sendModelData.setModel(model);

            if (prompt != null) sendModelData.setPrompt(prompt);

            if (temperature != null) sendModelData.setTemperature(temperature);

            if (max_token != null) sendModelData.setMax_tokens(max_token);

            if (top_p != null) sendModelData.setTop_p(top_p);

            if (frequency_penalty != null) sendModelData.setFrequency_penalty(frequency_penalty);

            if (presence_penalty != null) sendModelData.setPresence_penalty(presence_penalty);
        }
        if (cursor != null) cursor.close();
        return sendModelData;
    }

    /**
     * Requests exactly the seven columns getCompletable reads.
     */
    public Cursor fetchCompletable() {

        String[] columns = new String[]{
                DatabaseHelper.COMPLETE_MODEL,
                DatabaseHelper.COMPLETE_PROMPT,
                DatabaseHelper.COMPLETE_TEMPERATURE,
                DatabaseHelper.COMPLETE_MAX_TOKENS,
                DatabaseHelper.COMPLETE_TOP_P,
                DatabaseHelper.COMPLETE_FREQUENCY_PENALTY,
                DatabaseHelper.COMPLETE_PRESENCE_PENALTY
        };

        return sqLiteDatabase.query(
                DatabaseHelper.COMPLETE_TABLE,
                columns,
                null,
                null,
                null,
                null,
                null
        );
    }

    public EditsModel getEdits() {

        // Returned as its constructor built it when no edits row exists.
        EditsModel editsModel = new EditsModel();

        Cursor cursor = fetchEdits();
        if (cursor != null && cursor.moveToLast()) {

            String model = cursor.getString(cursor.getColumnIndex(DatabaseHelper.EDITS_MODEL));
            String input = cursor.getString(cursor.getColumnIndex(DatabaseHelper.EDITS_INPUT));
            String instruction = cursor.getString(cursor.getColumnIndex(DatabaseHelper.EDITS_INSTRUCTION));
            Double temperature = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.EDITS_TEMPERATURE));
            Double top_p = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.EDITS_TOP_P));

            // Unlike getCompletable, these setters run without null checks, so a null read from
            // the cursor is passed straight through.
            editsModel.setModel(model);
            editsModel.setInput(input);
            editsModel.setInstruction(instruction);
            editsModel.setTemperature(temperature);
            editsModel.setTop_p(top_p);
        }
        if (cursor != null) cursor.close();
        return editsModel;
    }

    /**
     * Requests the five columns getEdits reads; the trailing comma in the array initializer is
     * legal Java and adds no element.
     */
    public Cursor fetchEdits() {

        String[] columns = new String[]{
                DatabaseHelper.EDITS_MODEL,
                DatabaseHelper.EDITS_INPUT,
                DatabaseHelper.EDITS_INSTRUCTION,
                DatabaseHelper.EDITS_TEMPERATURE,
                DatabaseHelper.EDITS_TOP_P,
        };

        return sqLiteDatabase.query(
                DatabaseHelper.EDITS_TABLE,
                columns,
                null,
                null,
                null,
                null,
                null
        );
    }

}
